package com.selnenex.ads.customevents.ttmopub;

public final class R {
    private R() {
    }

    public static final class xml {
        // aapt resource value: 0x7f0e0000
        public static final int file_paths = 2131623936;

        // aapt resource value: 0x7f0e0001
        public static final int network_security_config = 2131623937;

        private xml() {
        }
    }
}
