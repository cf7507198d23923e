package app.dralatec.dralatec;

/** @noinspection all*/
public final class R$array {
    public static int logcat_filter_list = 0x7f030000;

    private R$array() {}
}
