/*
 * Stand-in for the download library com.coolerfall.download (not served by any registry here):
 * the request priority. Written from the app's calls only, which use HIGH alone.
 */
package com.coolerfall.download;

public enum Priority {
    HIGH
}
