/*
 * Holds fixed integer tables: named position constants into the CrystalRangeSeekbar array, and one
 * int array per named group listing integer ids. The arrays are built once, in the static
 * initializer, when the class is first initialized. Every array keeps its ids in ascending order,
 * so where smaller values below 2130000000 appear they come first. Several groups repeat the same
 * ids, for example ActionBar and Toolbar share a run of six consecutive values, so one id's
 * position differs from array to array.
 */
package com.example.crystalrangeseekbar;

/**
 * Final, so no subclass can add or shadow entries; every member is static.
 */
public final class R$styleable
{
    /**
     * These values index the CrystalRangeSeekbar array, which has 29 entries; bar_height = 4
     * selects its fifth id, 2130968681.
     */
    public static final int CrystalRangeSeekbar_bar_color = 0;
    public static final int CrystalRangeSeekbar_bar_color_mode = 1;
    public static final int CrystalRangeSeekbar_bar_gradient_end = 2;
    public static final int CrystalRangeSeekbar_bar_gradient_start = 3;
    public static final int CrystalRangeSeekbar_bar_height = 4;
    public static final int CrystalRangeSeekbar_bar_highlight_color = 5;
    public static final int CrystalRangeSeekbar_bar_highlight_color_mode = 6;
    public static final int CrystalRangeSeekbar_bar_highlight_gradient_end = 7;
    public static final int CrystalRangeSeekbar_bar_highlight_gradient_start = 8;
    public static final int CrystalRangeSeekbar_corner_radius = 9;
    /**
     * Positions follow the alphabetical order of the constant names, so inserting an id into the
     * array means renumbering every constant after it.
     */
    public static final int CrystalRangeSeekbar_data_type = 10;
    public static final int CrystalRangeSeekbar_fix_gap = 11;
    public static final int CrystalRangeSeekbar_gap = 12;
    public static final int CrystalRangeSeekbar_left_thumb_color = 13;
    public static final int CrystalRangeSeekbar_left_thumb_color_pressed = 14;
    public static final int CrystalRangeSeekbar_left_thumb_image = 15;
    public static final int CrystalRangeSeekbar_left_thumb_image_pressed = 16;
    public static final int CrystalRangeSeekbar_max_start_value = 17;
    public static final int CrystalRangeSeekbar_max_value = 18;
    public static final int CrystalRangeSeekbar_min_start_value = 19;
    public static final int CrystalRangeSeekbar_min_value = 20;
    /**
     * Position 21 has no constant, so this is 22, not 21; the entry at 21, 2130969493, stays
     * unnamed and later constants must keep that gap.
     */
    public static final int CrystalRangeSeekbar_right_thumb_color = 22;
    public static final int CrystalRangeSeekbar_right_thumb_color_pressed = 23;
    public static final int CrystalRangeSeekbar_right_thumb_image = 24;
    public static final int CrystalRangeSeekbar_right_thumb_image_pressed = 25;
    public static final int CrystalRangeSeekbar_seek_bar_touch_enabled = 26;
    public static final int CrystalRangeSeekbar_steps = 27;
    /**
     * The last position, matching the array's 29 entries; a constant of 29 or more would throw
     * ArrayIndexOutOfBoundsException when used as an index.
     */
    public static final int CrystalRangeSeekbar_thumb_diameter = 28;
    /**
     * Each array field is blank final, so Java requires the static block to assign it exactly once
     * before initialization ends.
     */
    public static final int[] ActionBar;
    public static final int[] ActionBarLayout;
    public static final int[] ActionMenuItemView;
    public static final int[] ActionMode;
    public static final int[] ActivityChooserView;
    public static final int[] AlertDialog;
    public static final int[] AppCompatImageView;
    public static final int[] AppCompatSeekBar;
    public static final int[] AppCompatTextHelper;
    public static final int[] AppCompatTextView;
    public static final int[] AppCompatTheme;
    public static final int[] ButtonBarLayout;
    public static final int[] ColorStateListItem;
    public static final int[] CompoundButton;
    /**
     * Its contents, set in the static block, must stay in the order the CrystalRangeSeekbar_
     * constants above expect.
     */
    public static final int[] CrystalRangeSeekbar;
    /**
     * This class defines no position constants for this array.
     */
    public static final int[] CrystalSeekbar;
    public static final int[] DrawerArrowToggle;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] LinearLayoutCompat;
    public static final int[] LinearLayoutCompat_Layout;
    public static final int[] ListPopupWindow;
    public static final int[] MenuGroup;
    public static final int[] MenuItem;
    public static final int[] MenuView;
    public static final int[] PopupWindow;
    public static final int[] PopupWindowBackgroundState;
    public static final int[] RecycleListView;
    public static final int[] SearchView;
    public static final int[] Spinner;
    public static final int[] SwitchCompat;
    public static final int[] TextAppearance;
    public static final int[] Toolbar;
    public static final int[] View;
    public static final int[] ViewBackgroundHelper;
    public static final int[] ViewStubCompat;
    
    static {
        // The int constants above are compile-time constants and can be read without running this
        // block, but reading any array field first runs every assignment here, in source order.
        ActionBar = new int[] { 2130968658, 2130968665, 2130968666, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968937, 2130968964, 2130968965, 2130968999, 2130969114, 2130969121, 2130969127, 2130969128, 2130969132, 2130969159, 2130969187, 2130969323, 2130969432, 2130969491, 2130969511, 2130969512, 2130969705, 2130969709, 2130969851, 2130969864 };
        // A single-id array; its one value is also position 0 of LinearLayoutCompat_Layout.
        ActionBarLayout = new int[] { 16842931 };
        ActionMenuItemView = new int[] { 16843071 };
        ActionMode = new int[] { 2130968658, 2130968665, 2130968829, 2130969114, 2130969709, 2130969864 };
        ActivityChooserView = new int[] { 2130969026, 2130969165 };
        // One smaller id leads and seven larger ones follow, the ascending order every array here
        // keeps.
        AlertDialog = new int[] { 16842994, 2130968730, 2130968731, 2130969311, 2130969312, 2130969428, 2130969646, 2130969651 };
        AppCompatImageView = new int[] { 16843033, 2130969675, 2130969849, 2130969850 };
        // 16843074 also appears in SwitchCompat, at position 0 here and position 2 there.
        AppCompatSeekBar = new int[] { 16843074, 2130969844, 2130969845, 2130969846 };
        AppCompatTextHelper = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        AppCompatTextView = new int[] { 16842804, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130968978, 2130968979, 2130968980, 2130968981, 2130968983, 2130968984, 2130968985, 2130968986, 2130969003, 2130969059, 2130969091, 2130969100, 2130969214, 2130969300, 2130969758, 2130969813 };
        // The longest table; two smaller ids lead, so the first larger id, 2130968582, sits at
        // position 2.
        AppCompatTheme = new int[] { 16842839, 16842926, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968623, 2130968626, 2130968627, 2130968628, 2130968629, 2130968651, 2130968704, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968733, 2130968734, 2130968767, 2130968776, 2130968842, 2130968843, 2130968844, 2130968846, 2130968847, 2130968848, 2130968849, 2130968866, 2130968868, 2130968879, 2130968908, 2130968954, 2130968959, 2130968960, 2130968967, 2130968972, 2130968990, 2130968991, 2130968995, 2130968996, 2130968998, 2130969127, 2130969147, 2130969307, 2130969308, 2130969309, 2130969310, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969465, 2130969466, 2130969467, 2130969490, 2130969492, 2130969522, 2130969524, 2130969525, 2130969526, 2130969598, 2130969603, 2130969606, 2130969607, 2130969662, 2130969663, 2130969721, 2130969781, 2130969783, 2130969784, 2130969785, 2130969787, 2130969788, 2130969789, 2130969790, 2130969801, 2130969802, 2130969866, 2130969867, 2130969869, 2130969870, 2130969931, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130969955 };
        ButtonBarLayout = new int[] { 2130968633 };
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968634, 2130969210 };
        CompoundButton = new int[] { 16843015, 2130968728, 2130968735, 2130968736 };
        // Reordering or inserting entries here changes which id each CrystalRangeSeekbar_ constant
        // selects, with no error raised.
        CrystalRangeSeekbar = new int[] { 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968921, 2130968941, 2130969060, 2130969106, 2130969293, 2130969294, 2130969295, 2130969296, 2130969377, 2130969378, 2130969391, 2130969392, 2130969493, 2130969542, 2130969543, 2130969544, 2130969545, 2130969604, 2130969693, 2130969838 };
        // Its first 13 ids equal CrystalRangeSeekbar's, so positions 0 to 12 agree; after that
        // they diverge, e.g. 2130969838 is position 22 here but position 28 there.
        CrystalSeekbar = new int[] { 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968921, 2130968941, 2130969060, 2130969106, 2130969377, 2130969378, 2130969391, 2130969392, 2130969493, 2130969604, 2130969693, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840 };
        DrawerArrowToggle = new int[] { 2130968646, 2130968647, 2130968676, 2130968841, 2130968982, 2130969107, 2130969661, 2130969827 };
        FontFamily = new int[] { 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969090, 2130969099, 2130969100, 2130969101, 2130969896 };
        LinearLayoutCompat = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968965, 2130968970, 2130969379, 2130969641 };
        // Four ids; the first repeats ActionBarLayout's only id, at position 0 in both.
        LinearLayoutCompat_Layout = new int[] { 16842931, 16842996, 16842997, 16843137 };
        ListPopupWindow = new int[] { 16843436, 16843437 };
        MenuGroup = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        // MenuItem starts with an id MenuGroup lacks, so shared ids can sit at different
        // positions, e.g. 16842766 is at 0 in MenuGroup and 1 here.
        MenuItem = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968595, 2130968615, 2130968617, 2130968635, 2130968892, 2130969139, 2130969140, 2130969444, 2130969639, 2130969872 };
        MenuView = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969508, 2130969696 };
        PopupWindow = new int[] { 16843126, 16843465, 2130969454 };
        PopupWindowBackgroundState = new int[] { 2130969684 };
        RecycleListView = new int[] { 2130969456, 2130969462 };
        SearchView = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968822, 2130968882, 2130968947, 2130969109, 2130969141, 2130969219, 2130969518, 2130969519, 2130969596, 2130969597, 2130969704, 2130969713, 2130969937 };
        // Holds 16843126 at position 1, while PopupWindow holds it at position 0.
        Spinner = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969491 };
        SwitchCompat = new int[] { 16843044, 16843045, 16843074, 2130969645, 2130969668, 2130969717, 2130969718, 2130969722, 2130969833, 2130969834, 2130969835, 2130969878, 2130969885, 2130969886 };
        // Its last four ids, 2130969091, 2130969100, 2130969758 and 2130969813, also appear in
        // AppCompatTextView.
        TextAppearance = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969091, 2130969100, 2130969758, 2130969813 };
        // Shares 2130968893 through 2130968898 with ActionBar, at positions 5 to 10 here and 3 to
        // 8 there.
        Toolbar = new int[] { 16842927, 16843072, 2130968729, 2130968830, 2130968831, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130969323, 2130969324, 2130969370, 2130969380, 2130969429, 2130969430, 2130969491, 2130969705, 2130969707, 2130969708, 2130969851, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860, 2130969862, 2130969863 };
        View = new int[] { 16842752, 16842970, 2130969458, 2130969461, 2130969825 };
        ViewBackgroundHelper = new int[] { 16842964, 2130968667, 2130968668 };
        // The last assignment; once it runs every array field is set and class initialization
        // completes.
        ViewStubCompat = new int[] { 16842960, 16842994, 16842995 };
    }
}
