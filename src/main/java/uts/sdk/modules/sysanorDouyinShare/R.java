package uts.sdk.modules.sysanorDouyinShare;

public final class R {
    public static final class xml {
        public static int dy_share_file_paths = 0x7f110002;
        private xml() {}
    }

    private R() {}
}
