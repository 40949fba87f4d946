package com.fenvero.edgemanagement.adapter;

public class ViewPagerAdapter {
}
