package app.dralatec.dralatec;

/** @noinspection all*/
public final class R$drawable {
    public static int background = 0x7f08007d;
    public static int ic_xvpn = 0x7f080177;
    public static int launch_background = 0x7f080179;
    public static int splash_icon = 0x7f080398;

    private R$drawable() {}
}
