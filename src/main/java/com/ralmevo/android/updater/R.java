package com.ralmevo.android.updater;

public final class R {
    private R() {}

    public static final class string {
        public static final int system_download_component_disable = 2131558458;
        public static final int system_download_description = 2131558459;

        private string() {}
    }
}
