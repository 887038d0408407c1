/*
 * Stand-in for the Arkose captcha SDK's layout ids (renamed package arkose; the SDK is not served
 * by Maven Central). The SDK's own challenge layout is not here; its screen shows the framework's
 * plain one-line layout, which stays empty because the stand-in runs no challenge.
 */
package arkose;

public final class LayoutIds {
    public static final int activity_show_enforcement = android.R.layout.simple_list_item_1;

    private LayoutIds() {
    }
}
