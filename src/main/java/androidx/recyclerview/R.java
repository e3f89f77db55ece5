package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int fastScrollEnabled = 2130969055;

        public static int fastScrollHorizontalThumbDrawable = 2130969056;

        public static int fastScrollHorizontalTrackDrawable = 2130969057;

        public static int fastScrollVerticalThumbDrawable = 2130969058;

        public static int fastScrollVerticalTrackDrawable = 2130969059;

        public static int layoutManager = 2130969212;

        public static int recyclerViewStyle = 2130969541;

        public static int reverseLayout = 2130969549;

        public static int spanCount = 2130969622;

        public static int stackFromEnd = 2130969633;

        private attr() {
        }
    }

    public static final class dimen {

        public static int fastscroll_default_thickness = 0x7f0700b4;
        public static int fastscroll_margin = 0x7f0700b5;
        public static int fastscroll_minimum_range = 0x7f0700b6;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700bf;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f0700c0;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f0700c1;

        private dimen() {
        }
    }

    public static final class id {

        public static int item_touch_helper_previous_elevation = 0x7f0a01c6;

        private id() {
        }
    }

    public static final class styleable {

        public static int[] RecyclerView;

        public static int RecyclerView_android_clipToPadding = 1;

        public static int RecyclerView_android_descendantFocusability = 2;

        public static int RecyclerView_android_orientation = 0;

        public static int RecyclerView_fastScrollEnabled = 3;

        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

        public static int RecyclerView_layoutManager = 8;

        public static int RecyclerView_reverseLayout = 9;

        public static int RecyclerView_spanCount = 10;

        public static int RecyclerView_stackFromEnd = 11;

        static {
            int[] attrs = new int[]{0x10100c4, 0x10100eb, 0x10100f1, 0x7f0401df, 0x7f0401e0, 0x7f0401e1, 0x7f0401e2, 0x7f0401e3, 0x7f04027c, 0x7f0403cd, 0x7f040416, 0x7f040421};
            RecyclerView = attrs;
        }

        private styleable() {
        }
    }
}
