package notify;

/**
 * The notify library's resources. They live in the app's res, so the ids are the app's.
 */
public final class R {

    public static final class drawable {
        public static final int ic_app_icon = com.belvania.andi.R.drawable.ic_app_icon;
    }
}
