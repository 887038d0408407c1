package lorravia.userhistory;

public final class R {
    private R(){}

    public static final class string {
        public final static int app_name = 2131886232;

        private string(){}
    }
}
