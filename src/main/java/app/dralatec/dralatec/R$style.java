package app.dralatec.dralatec;

/** @noinspection all*/
public final class R$style {
    public static int _LaunchTheme = 0x7f130533;

    private R$style() {}
}
