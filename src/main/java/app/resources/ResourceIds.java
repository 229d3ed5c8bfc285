/*
 * Holds integer id lists and zero-based positions into them, plus aliases to styleable data from
 * the Material Components library. An index constant only means something when it is used with the
 * array it was computed for. The same id often sits at different positions in different arrays, so
 * an index cannot be carried over from one array to another. Nothing here runs logic. Everything
 * is fixed when the class is initialized, so the only rules a maintainer must keep are the length
 * and order of each array and the agreement between arrays and index constants.
 */
package app.resources;

/**
 * The class is final and every member is static, so it is only read through the class name and
 * never instantiated for its state. The literal int fields are compile-time constants, so Java
 * copies their values into any class that reads them. Changing one of them has no effect on
 * callers until those callers are recompiled.
 */
public final class ResourceIds {
    /**
     * styleArrayA has 29 entries, so valid positions run from 0 to 28. For example,
     * styleArrayA[12] is 2130968980 and styleArrayA[13] is 2130969095. Inserting or removing an
     * entry shifts every later position by one, so any index constant meant for this array that
     * points past the change must be updated with it.
     */
    public static final int[] styleArrayA = {2130968655, 2130968662, 2130968663, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885,
            2130968886, 2130968926, 2130968948, 2130968949, 2130968980, 2130969095, 2130969102, 2130969110,
            2130969111, 2130969115, 2130969136, 2130969157, 2130969290, 2130969470, 2130969530, 2130969540,
            2130969541, 2130969680, 2130969684, 2130969817, 2130969831};
    /**
     * A one-entry array: position 0 is the only valid index. The same id also opens styleArrayI1
     * and styleArrayUpperN1 and sits at position 0 of styleArrayUpperE3, so a single id can serve
     * as the first entry in several lists.
     */
    public static final int[] styleArrayB = {16842931};
    /**
     * Another one-entry array. Its only id also appears at position 0 of styleArrayUpperY and at
     * position 11 of styleArrayD1, which shows how position depends on the surrounding list.
     */
    public static final int[] styleArrayC = {16843071};
    /**
     * An empty array has no valid index at all: any positional read, even at 0, is out of range.
     * Code that pairs an index constant with this array would fail, so only the array's length of
     * zero can be relied on.
     */
    public static final int[] styleArrayD = new int[0];
    /**
     * Five of this array's six ids also appear in styleArrayA, but at different positions. For
     * example, 2130969095 is styleArrayE[3] but styleArrayA[13]. The remaining id, 2130968807, is
     * not in styleArrayA, so the two lists cannot be used in place of each other.
     */
    public static final int[] styleArrayE = {2130968655, 2130968662, 2130968807, 2130969095, 2130969684, 2130969831};
    public static final int[] styleArrayF = {2130969005, 2130969142};
    /**
     * Eight entries, positions 0 to 7. Its first entry is a value in the lower numeric range, and
     * the later entries are all in the higher range. Keep that split in mind when adding an id,
     * because placement decides every later position.
     */
    public static final int[] styleArrayG = {16842994, 2130968720, 2130968722, 2130969278, 2130969279, 2130969465, 2130969615, 2130969631};
    /**
     * This list has six entries. An array with the same six values in the same order is declared
     * later as styleArrayU4. They are still two separate array objects, because each initializer
     * creates its own array. Editing one declaration leaves the other unchanged.
     */
    public static final int[] styleArrayH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two entries. The second id, 16843161, also forms the whole of styleArrayV4 and is the first
     * entry of styleArrayJ, so the same id is at position 1 here and at position 0 in those lists.
     */
    public static final int[] styleArrayI = {16842960, 16843161};
    public static final int[] styleArrayJ = {16843161, 16843849, 16843850, 16843851};
    /**
     * The entries run in ascending numeric order: three lower values first, then 2130968980 at
     * position 3. The same id is at position 12 in styleArrayA and at position 0 in styleArrayL1,
     * so it has three different positions in three arrays.
     */
    public static final int[] styleArrayK = {16842964, 16843919, 16844096, 2130968980, 2130969006, 2130969268, 2130969269, 2130969670};
    public static final int[] styleArrayL = {2130969663, 2130969664, 2130969666, 2130969667};
    public static final int[] styleArrayM = {2130969264, 2130969265, 2130969266};
    /**
     * Empty like styleArrayD. It is a distinct zero-length array, so any index read against it is
     * out of range.
     */
    public static final int[] styleArrayQ = new int[0];
    /**
     * Four entries with the single lower-range id first. Positions 1 to 3 are ids from the higher
     * range, in ascending order.
     */
    public static final int[] styleArrayR = {16843033, 2130969653, 2130969815, 2130969816};
    public static final int[] styleArrayS = {16843074, 2130969809, 2130969810, 2130969811};
    /**
     * Seven entries, all from the lower range. Its first value, 16842804, is also at position 0 of
     * styleArrayU, styleArrayM3, styleArrayF6, styleArrayK6 and styleArrayA0, which makes it a
     * common starting entry across these lists.
     */
    public static final int[] styleArrayT = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries, positions 0 to 21. Worked example: 2130969271 is styleArrayU[19], and the same
     * id is at position 2 in both styleArrayI3 and styleArrayM3. The last two entries, 2130969727
     * and 2130969782, also close styleArrayUpperB4.
     */
    public static final int[] styleArrayU = {16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968961, 2130968962,
            2130968963, 2130968964, 2130968966, 2130968967, 2130968968, 2130968969, 2130968984, 2130969037,
            2130969073, 2130969082, 2130969185, 2130969271, 2130969727, 2130969782};
    /**
     * The longest list here, with 127 entries at positions 0 to 126. The largest index constant in
     * this class is 66, so no named constant reaches positions 67 to 126. Growing or reordering
     * this array changes the meaning of any position-based lookup that uses it.
     */
    public static final int[] styleArrayV = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968618, 2130968625, 2130968626, 2130968627, 2130968628, 2130968647,
            2130968693, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968724, 2130968725,
            2130968754, 2130968764, 2130968820, 2130968821, 2130968822, 2130968824, 2130968825, 2130968826,
            2130968827, 2130968844, 2130968846, 2130968860, 2130968897, 2130968945, 2130968946, 2130968947,
            2130968951, 2130968956, 2130968973, 2130968974, 2130968977, 2130968978, 2130968979, 2130969110,
            2130969128, 2130969274, 2130969275, 2130969276, 2130969277, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969497, 2130969498,
            2130969499, 2130969529, 2130969531, 2130969548, 2130969550, 2130969551, 2130969552, 2130969586,
            2130969589, 2130969590, 2130969591, 2130969641, 2130969642, 2130969692, 2130969750, 2130969752,
            2130969753, 2130969754, 2130969756, 2130969757, 2130969758, 2130969759, 2130969770, 2130969771,
            2130969833, 2130969834, 2130969836, 2130969837, 2130969878, 2130969896, 2130969897, 2130969898,
            2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905};
    /**
     * Twelve entries in ascending order, positions 0 to 11, all from the higher range.
     */
    public static final int[] styleArrayW = {2130968656, 2130968666, 2130968667, 2130968669, 2130968670, 2130968671, 2130969112, 2130969113,
            2130969358, 2130969477, 2130969876, 2130969877};
    /**
     * Nine entries: one lower-range id at position 0, then eight higher-range ids at positions 1
     * to 8.
     */
    public static final int[] styleArrayX = {16843065, 2130969100, 2130969137, 2130969372, 2130969608, 2130969610, 2130969846, 2130969849,
            2130969854};
    /**
     * Twelve entries. Its final three ids, 2130969490, 2130969492 and 2130969493, also appear in
     * styleArrayUpperA and styleArrayUpperF1, but at other positions.
     */
    public static final int[] styleArrayY = {2130968664, 2130968980, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969103,
            2130969469, 2130969490, 2130969492, 2130969493};
    public static final int[] styleArrayZ = {16843072, 2130969151};
    /**
     * 22 entries, positions 0 to 21. Every id of the seven-entry styleArrayUpperF1 also appears
     * here. For example, 2130969310 is at position 13 here and at position 0 there.
     */
    public static final int[] styleArrayUpperA = {16843039, 16843040, 16843840, 2130968664, 2130968680, 2130968681, 2130968682, 2130968683,
            2130968684, 2130968686, 2130968687, 2130968688, 2130969088, 2130969310, 2130969311, 2130969312,
            2130969490, 2130969492, 2130969493, 2130969496, 2130969596, 2130969604};
    /**
     * Single-entry array: only position 0 is valid.
     */
    public static final int[] styleArrayUpperW = {2130968630};
    public static final int[] styleArrayUpperX = {2130969547, 2130969607};
    /**
     * Thirteen entries. It lists 2130968887, 888, 890, 891 and 893, but skips 2130968889 and
     * 2130968892, which styleArrayE4 does include. The two lists therefore look alike but do not
     * line up position by position.
     */
    public static final int[] styleArrayUpperY = {16843071, 16843072, 2130968729, 2130968730, 2130968731, 2130968733, 2130968734, 2130968735,
            2130968887, 2130968888, 2130968890, 2130968891, 2130968893};
    /**
     * Four entries: one lower-range id, then three consecutive higher-range ids at positions 1 to
     * 3.
     */
    public static final int[] styleArrayUpperZ = {16843016, 2130968751, 2130968752, 2130968753};
    /**
     * 42 entries, so positions run from 0 to 41. An index of 41 is the last valid one for this
     * array, and 42 would be out of range. It starts with 16842804, like styleArrayU and
     * styleArrayT.
     */
    public static final int[] styleArrayA0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968757, 2130968758,
            2130968762, 2130968763, 2130968765, 2130968766, 2130968767, 2130968769, 2130968770, 2130968771,
            2130968772, 2130968773, 2130968774, 2130968775, 2130968780, 2130968781, 2130968782, 2130968784,
            2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968995,
            2130969101, 2130969116, 2130969120, 2130969566, 2130969596, 2130969604, 2130969612, 2130969772,
            2130969787};
    /**
     * Seven entries. It shares 2130969593 and 2130969633 with the three-entry styleArrayX2, at
     * positions 4 and 6 here but 1 and 2 there.
     */
    public static final int[] styleArrayQ0 = {2130968756, 2130968776, 2130968777, 2130968778, 2130969593, 2130969632, 2130969633};
    public static final int[] styleArrayR0 = {2130969138, 2130969140, 2130969141};
    public static final int[] styleArrayS0 = {2130968796, 2130968799};
    public static final int[] styleArrayV0 = {2130968797, 2130969341, 2130969594};
    /**
     * 24 entries, all from the higher range. Position 18 holds 2130969817, an id that also appears
     * in styleArrayA and styleArrayJ6.
     */
    public static final int[] styleArrayZ0 = {2130968811, 2130968812, 2130968813, 2130968895, 2130969008, 2130969009, 2130969010, 2130969011,
            2130969012, 2130969013, 2130969014, 2130969015, 2130969022, 2130969084, 2130969362, 2130969576,
            2130969578, 2130969671, 2130969817, 2130969819, 2130969820, 2130969827, 2130969830, 2130969832};
    public static final int[] styleArrayA1 = {2130969195, 2130969196};
    /**
     * Five entries, with three lower-range ids first. 16843173 at position 0 also begins
     * styleArrayUpperD1 and appears in styleArrayUpperB3.
     */
    public static final int[] styleArrayB1 = {16843173, 16843551, 16844359, 2130968631, 2130969180};
    public static final int[] styleArrayC1 = {16843015, 2130968717, 2130968727, 2130968728};
    /**
     * A long list that mixes many lower-range ids with a long run of nearly consecutive
     * higher-range ids. Much of that run also appears in styleArrayE1, styleArrayG1 and
     * styleArrayUpperL1, but at shifted positions. An index worked out for one of these four
     * arrays must not be used on another.
     */
    public static final int[] styleArrayD1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968636,
            2130968675, 2130968676, 2130968677, 2130968750, 2130968876, 2130968877, 2130968960, 2130969053,
            2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969067, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969091, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245,
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
            2130969255, 2130969259, 2130969267, 2130969422, 2130969423, 2130969505, 2130969512, 2130969522,
            2130969542, 2130969543, 2130969544, 2130969857, 2130969859, 2130969861, 2130969884};
    /**
     * Close in content to styleArrayD1 but not equal: it adds ids such as 16842965 to 16842969
     * near the start, which moves every shared later id to a different position. Check any
     * position against this exact list.
     */
    public static final int[] styleArrayE1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968675, 2130968676, 2130968677,
            2130968750, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968873, 2130968876,
            2130968877, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059,
            2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969067, 2130969068,
            2130969069, 2130969070, 2130969071, 2130969091, 2130969189, 2130969200, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
            2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
            2130969243, 2130969244, 2130969245, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
            2130969252, 2130969253, 2130969254, 2130969255, 2130969259, 2130969260, 2130969267};
    /**
     * Two entries, positions 0 and 1.
     */
    public static final int[] styleArrayF1 = {2130968879, 2130969517};
    /**
     * Another large list that overlaps heavily with styleArrayD1. Here 16843189 and 16843190 sit
     * among the early lower-range ids, so shared ids after them land at different positions than
     * in styleArrayD1.
     */
    public static final int[] styleArrayG1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968635, 2130968636, 2130968675, 2130968676, 2130968677, 2130968750, 2130968872, 2130968876,
            2130968877, 2130968943, 2130968960, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
            2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969091, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
            2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969242, 2130969243,
            2130969244, 2130969245, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252,
            2130969253, 2130969254, 2130969255, 2130969259, 2130969267, 2130969422, 2130969423, 2130969505,
            2130969512, 2130969522, 2130969544, 2130969859, 2130969861};
    public static final int[] styleArrayH1 = {2130969179, 2130969669};
    /**
     * Seven entries. It starts with the id that makes up all of styleArrayB, followed by six
     * higher-range ids.
     */
    public static final int[] styleArrayI1 = {16842931, 2130969192, 2130969193, 2130969194, 2130969246, 2130969257, 2130969258};
    /**
     * Eleven entries. Positions 1 to 6 hold consecutive ids from 2130968920 to 2130968925, then
     * 2130968927 to 2130968929 follow, skipping 2130968926.
     */
    public static final int[] styleArrayJ1 = {2130968645, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968927,
            2130968928, 2130968929, 2130969369};
    public static final int[] styleArrayK1 = {2130968643, 2130968644, 2130968672, 2130968819, 2130968965, 2130969087, 2130969640, 2130969794};
    /**
     * A single id, 2130968980, which is also at position 12 of styleArrayA and position 3 of
     * styleArrayK.
     */
    public static final int[] styleArrayL1 = {2130968980};
    public static final int[] styleArrayM1 = {2130968810, 2130968980, 2130969016, 2130969101, 2130969612, 2130969625};
    public static final int[] styleArrayN1 = {2130968678, 2130968679};
    /**
     * 17 entries starting with 16842766, the same id that starts styleArrayS3, styleArrayF4 and
     * styleArrayUpperR4.
     */
    public static final int[] styleArrayQ1 = {16842766, 2130968664, 2130968665, 2130968692, 2130968980, 2130968995, 2130969028, 2130969029,
            2130969101, 2130969114, 2130969361, 2130969536, 2130969566, 2130969596, 2130969604, 2130969612,
            2130969870};
    /**
     * A single id that is also the first of the two entries in styleArrayN1.
     */
    public static final int[] styleArrayR1 = {2130968678};
    public static final int[] styleArrayT1 = {2130969168, 2130969272};
    public static final int[] styleArrayU1 = {2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080};
    public static final int[] styleArrayV1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969072, 2130969081, 2130969082, 2130969083,
            2130969866};
    public static final int[] styleArrayW1 = {16843017, 16843264, 2130969085};
    /**
     * Three entries. Dropping the middle id 16842960 gives exactly styleArrayUpperB1, so 16842961
     * is at position 2 here but at position 1 there.
     */
    public static final int[] styleArrayUpperA1 = {16842755, 16842960, 16842961};
    public static final int[] styleArrayUpperB1 = {16842755, 16842961};
    /**
     * Twelve lower-range ids in ascending order, positions 0 to 11.
     */
    public static final int[] styleArrayUpperC1 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] styleArrayUpperD1 = {16843173, 16844052};
    public static final int[] styleArrayUpperE1 = {2130968633, 2130968689, 2130968710, 2130968896, 2130968917, 2130969129, 2130969130, 2130969131,
            2130969132, 2130969488, 2130969568, 2130969569, 2130969573, 2130969886};
    /**
     * Every one of these seven ids also appears in styleArrayUpperA, at positions 13 to 15 and 16
     * to 19 there. Their order is kept, but styleArrayUpperA has 2130969490 at position 16, not 3.
     */
    public static final int[] styleArrayUpperF1 = {2130969310, 2130969311, 2130969312, 2130969490, 2130969492, 2130969493, 2130969496};
    /**
     * 19 entries. Unlike styleArrayUpperH1 and styleArrayUpperJ1, it includes 16843552, 16843553
     * and 2130969857, so shared ids appear at later positions here.
     */
    public static final int[] styleArrayUpperG1 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968919, 2130969086, 2130969422, 2130969424, 2130969857, 2130969859,
            2130969861};
    /**
     * 21 entries. The first 16 are the same as those of styleArrayUpperJ1. They differ only in the
     * last five: this list ends with 2130969888 to 2130969892, while styleArrayUpperJ1 ends with
     * 2130969887 to 2130969891. So position 16 holds 2130969888 here but 2130969887 there.
     */
    public static final int[] styleArrayUpperH1 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968919, 2130969086, 2130969422, 2130969424, 2130969859, 2130969861, 2130969888,
            2130969889, 2130969890, 2130969891, 2130969892};
    public static final int[] styleArrayUpperI1 = {2130968919, 2130968960, 2130969086, 2130969177, 2130969424, 2130969505, 2130969507, 2130969508,
            2130969509, 2130969510, 2130969634, 2130969859};
    /**
     * Matches styleArrayUpperH1 for positions 0 to 15, then diverges. Its last five ids are
     * shifted down by one compared with that array, so an index above 15 returns a different id in
     * each.
     */
    public static final int[] styleArrayUpperJ1 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968919, 2130969086, 2130969422, 2130969424, 2130969859, 2130969861, 2130969887,
            2130969888, 2130969889, 2130969890, 2130969891};
    public static final int[] styleArrayUpperK1 = {2130969086, 2130969424, 2130969425, 2130969426, 2130969479, 2130969481, 2130969482, 2130969863,
            2130969864, 2130969865, 2130969880, 2130969881, 2130969882};
    /**
     * A long mixed list similar to styleArrayD1, ending with four ids from 2130969359 to
     * 2130969375 that do not appear in that array.
     */
    public static final int[] styleArrayUpperL1 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968675, 2130968676, 2130968677, 2130968750, 2130968876, 2130968877, 2130969091, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969233, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969247, 2130969248, 2130969249, 2130969250,
            2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969259, 2130969267, 2130969359,
            2130969364, 2130969371, 2130969375};
    /**
     * Nine entries: five lower-range ids followed by four higher-range ids.
     */
    public static final int[] styleArrayUpperM1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968949, 2130968954, 2130969366, 2130969611};
    public static final int[] styleArrayUpperN1 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleArrayUpperO1 = {2130969135, 2130969139};
    public static final int[] styleArrayUpperP1 = {16843436, 16843437};
    public static final int[] styleArrayUpperQ1 = {2130968657, 2130968658, 2130968659, 2130968660};
    public static final int[] styleArrayUpperV1 = {2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318};
    public static final int[] styleArrayUpperW1 = {16843296, 16843916, 2130969627, 2130969628, 2130969629, 2130969630};
    public static final int[] styleArrayD2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968905,
            2130968980, 2130969115, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969566,
            2130969596, 2130969604, 2130969672, 2130969673};
    /**
     * Three entries. Positions 1 and 2 repeat ids found at positions 4 and 6 of styleArrayQ0.
     */
    public static final int[] styleArrayX2 = {2130968755, 2130969593, 2130969633};
    public static final int[] styleArrayUpperB2 = {16843277, 2130968932, 2130968933, 2130968934, 2130968935, 2130969475, 2130969549, 2130969906,
            2130969907, 2130969908};
    public static final int[] styleArrayK2 = {16843191, 16843192, 16843193, 16843194, 2130969149, 2130969161, 2130969162, 2130969169,
            2130969170, 2130969174};
    public static final int[] styleArrayV2 = {16843237, 2130968732, 2130968757, 2130968759, 2130968760, 2130968761, 2130968762, 2130969566,
            2130969596, 2130969604, 2130969665, 2130969672, 2130969673};
    /**
     * Three entries. Dropping the middle one gives styleArrayB3, and the last one alone is
     * styleArrayY4. So 2130969872 is at position 2 here, 1 in styleArrayB3 and 0 in styleArrayY4.
     */
    public static final int[] styleArrayW2 = {2130968727, 2130968749, 2130969872};
    public static final int[] styleArrayA3 = {2130968950, 2130968952, 2130968953, 2130968955, 2130969186};
    public static final int[] styleArrayB3 = {2130968727, 2130969872};
    /**
     * Two ids that also appear side by side in many longer lists, such as styleArrayA0,
     * styleArrayD2, styleArrayE4 and styleArrayH4.
     */
    public static final int[] styleArrayE3 = {2130969596, 2130969604};
    public static final int[] styleArrayH3 = {2130969797, 2130969798, 2130969799, 2130969850, 2130969851, 2130969852};
    /**
     * Three entries that differ from styleArrayM3 only at position 0. Positions 1 and 2 hold the
     * same ids in both arrays.
     */
    public static final int[] styleArrayI3 = {16843958, 16844159, 2130969271};
    /**
     * Starts with 16842804 where styleArrayI3 starts with 16843958. The rest matches, so only an
     * index of 0 gives a different id in the two arrays.
     */
    public static final int[] styleArrayM3 = {16842804, 16844159, 2130969271};
    public static final int[] styleArrayQ3 = {2130968798, 2130969178};
    public static final int[] styleArrayR3 = {2130969291, 2130969293, 2130969469, 2130969681, 2130969818};
    public static final int[] styleArrayS3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 entries. The first 13 are lower-range ids in ascending order, and the higher-range ids
     * start at position 13 with 2130968592.
     */
    public static final int[] styleArrayT3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968632, 2130968880,
            2130969121, 2130969122, 2130969478, 2130969609, 2130969839};
    public static final int[] styleArrayU3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969535, 2130969674};
    public static final int[] styleArrayV3 = {2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381};
    public static final int[] styleArrayW3 = {2130968635, 2130968636, 2130968960, 2130969421, 2130969423, 2130969505, 2130969542, 2130969543,
            2130969544, 2130969859};
    public static final int[] styleArrayX3 = {2130969480, 2130969483};
    public static final int[] styleArrayY3 = {2130968640, 2130968918, 2130969189, 2130969382, 2130969422, 2130969613};
    public static final int[] styleArrayZ3 = {2130968936, 2130969190};
    public static final int[] styleArrayUpperA3 = {2130969724, 2130969725, 2130969726};
    public static final int[] styleArrayUpperB3 = {16843093, 16843097, 16843173, 2130969309, 2130969596};
    public static final int[] styleArrayUpperC3 = {2130968664, 2130968980, 2130969147, 2130969148, 2130969153, 2130969154, 2130969158, 2130969159,
            2130969160, 2130969172, 2130969173, 2130969174, 2130969183, 2130969367};
    public static final int[] styleArrayUpperD3 = {2130969094, 2130969156, 2130969368, 2130969490, 2130969496};
    /**
     * 35 entries, positions 0 to 34. Four lower-range ids come first, so the first higher-range
     * id, 2130968695, is at position 4.
     */
    public static final int[] styleArrayUpperE3 = {16842931, 16842964, 16842973, 16843039, 2130968695, 2130968952, 2130968953, 2130968971,
            2130968980, 2130969094, 2130969148, 2130969150, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969171, 2130969174, 2130969175, 2130969367, 2130969596, 2130969604, 2130969675, 2130969676,
            2130969677, 2130969678, 2130969840};
    public static final int[] styleArrayUpperF3 = {2130968795, 2130969722};
    public static final int[] styleArrayUpperG3 = {2130968646, 2130968957, 2130968958, 2130968959, 2130969270, 2130969355, 2130969363, 2130969427,
            2130969473, 2130969485, 2130969567, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652,
            2130969841, 2130969842, 2130969843};
    public static final int[] styleArrayUpperH3 = {16843126, 16843465, 2130969487};
    public static final int[] styleArrayUpperI3 = {2130969662};
    public static final int[] styleArrayUpperJ3 = {16842972, 16843551, 2130969234, 2130969422, 2130969884};
    public static final int[] styleArrayUpperK3 = {2130969341};
    public static final int[] styleArrayUpperM3 = {2130969373, 2130969875};
    public static final int[] styleArrayUpperN3 = {2130969489, 2130969495};
    public static final int[] styleArrayUpperO3 = {16842948, 16842987, 16842993, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034,
            2130969191, 2130969565, 2130969639, 2130969654};
    public static final int[] styleArrayUpperP3 = {2130969143};
    public static final int[] styleArrayUpperQ3 = {2130968685};
    /**
     * 17 entries. Four lower-range ids first, then thirteen higher-range ids from position 4.
     */
    public static final int[] styleArrayUpperS3 = {16842970, 16843039, 16843296, 16843364, 2130968800, 2130968871, 2130968938, 2130969089,
            2130969123, 2130969188, 2130969545, 2130969546, 2130969584, 2130969585, 2130969679, 2130969688,
            2130969885};
    public static final int[] styleArrayUpperT3 = {2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968906, 2130968907, 2130968908,
            2130968909, 2130968910};
    public static final int[] styleArrayE4 = {2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130969596,
            2130969604, 2130969672, 2130969673};
    public static final int[] styleArrayF4 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969092, 2130969093, 2130969181, 2130969182,
            2130969795, 2130969796, 2130969800, 2130969801, 2130969802, 2130969806, 2130969807, 2130969808,
            2130969812, 2130969846, 2130969847, 2130969848, 2130969853};
    public static final int[] styleArrayG4 = {2130969636, 2130969637, 2130969638};
    public static final int[] styleArrayH4 = {16843039, 2130968613, 2130968637, 2130968661, 2130968664, 2130968665, 2130968980, 2130969356,
            2130969596, 2130969604};
    public static final int[] styleArrayS4 = {16842930, 16843126, 16843131, 16843362, 2130969530};
    public static final int[] styleArrayT4 = {16842960, 2130968878};
    /**
     * The same six values, in the same order, as styleArrayH, but a separate array object created
     * by its own initializer.
     */
    public static final int[] styleArrayU4 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * A single id, also at position 0 of styleArrayJ and position 1 of styleArrayI.
     */
    public static final int[] styleArrayV4 = {16843161};
    public static final int[] styleArrayW4 = {2130968939};
    public static final int[] styleArrayX4 = {16843044, 16843045, 16843074, 2130969614, 2130969647, 2130969690, 2130969691, 2130969693,
            2130969803, 2130969804, 2130969805, 2130969845, 2130969855, 2130969856};
    /**
     * A single id, also found at the end of styleArrayW2 and styleArrayB3.
     */
    public static final int[] styleArrayY4 = {2130969872};
    public static final int[] styleArrayZ4 = {16842754, 16842994, 16843087};
    public static final int[] styleArrayUpperA4 = {2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701,
            2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709,
            2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969717, 2130969719,
            2130969720, 2130969721};
    /**
     * 16 entries. The last four ids match positions 16, 17, 20 and 21 of styleArrayU, so they sit
     * at positions 12 to 15 here.
     */
    public static final int[] styleArrayUpperB4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969073, 2130969082, 2130969727, 2130969782};
    public static final int[] styleArrayUpperP4 = {2130969777};
    /**
     * 68 entries, positions 0 to 67. Seven lower-range ids come first, so the first higher-range
     * id, 2130968699, is at position 7.
     */
    public static final int[] styleArrayUpperR4 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968699, 2130968700,
            2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708,
            2130968709, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968987,
            2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968997, 2130968998, 2130968999,
            2130969000, 2130969001, 2130969002, 2130969003, 2130969007, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969106, 2130969107, 2130969108, 2130969109, 2130969500, 2130969501, 2130969502,
            2130969503, 2130969504, 2130969514, 2130969515, 2130969516, 2130969532, 2130969533, 2130969534,
            2130969596, 2130969604, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969685,
            2130969686, 2130969687};
    public static final int[] styleArrayF6 = {16842804, 2130968993, 2130968994};
    /**
     * 30 entries. It holds 2130968881 to 2130968886 at positions 5 to 10, while styleArrayA holds
     * the same six ids at positions 3 to 8.
     */
    public static final int[] styleArrayJ6 = {16842927, 16843072, 2130968718, 2130968808, 2130968809, 2130968881, 2130968882, 2130968883,
            2130968884, 2130968885, 2130968886, 2130969290, 2130969292, 2130969357, 2130969367, 2130969467,
            2130969468, 2130969530, 2130969680, 2130969682, 2130969683, 2130969817, 2130969821, 2130969822,
            2130969823, 2130969824, 2130969825, 2130969826, 2130969828, 2130969829};
    public static final int[] styleArrayK6 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968664};
    /**
     * Twelve entries. Eleven lower-range ids come first, and the only higher-range id, 2130969857,
     * is at position 11.
     */
    public static final int[] styleArrayL6 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969857};
    public static final int[] styleArrayM6 = {16842960, 2130968653, 2130968874, 2130968875, 2130968975, 2130969190, 2130969419, 2130969505,
            2130969655, 2130969858, 2130969860};
    public static final int[] styleArrayN6 = {2130968878, 2130969558, 2130969559, 2130969560, 2130969561};
    public static final int[] styleArrayO6 = {16842752, 16842970, 2130969491, 2130969494, 2130969792};
    public static final int[] styleArrayP6 = {16842964, 2130968664, 2130968665};
    /**
     * Single-entry array. Its id also starts styleArrayD1, styleArrayE1, styleArrayG1,
     * styleArrayUpperL1 and styleArrayUpperO3.
     */
    public static final int[] styleArrayQ6 = {16842948};
    public static final int[] styleArrayR6 = {16842960, 16842994, 16842995};
    /**
     * From here on, each int constant is a zero-based position into one of the id arrays. The name
     * suffix does not identify a single array: styleIndexA2, styleIndexD2, styleIndexN2,
     * styleIndexZ2 and styleIndexLowerG2 all share the value 2. Before using an index, check it
     * against the length of its intended array. For example, 25 is valid for styleArrayA but out
     * of range for the eight-entry styleArrayK.
     */
    public static final int styleIndexA0 = 25;
    public static final int styleIndexA2 = 2;
    public static final int styleIndexA5 = 34;
    /**
     * A value of 0 selects the first entry and is valid for every array with at least one element.
     * It is out of range for the empty styleArrayD and styleArrayQ.
     */
    public static final int styleIndexB = 0;
    public static final int styleIndexB0 = 26;
    public static final int styleIndexB5 = 35;
    public static final int styleIndexC = 1;
    public static final int styleIndexC0 = 27;
    /**
     * Several constants share this value of 1, so equal values do not imply the same array or the
     * same id. For example, styleArrayE[1] is 2130968662, while styleArrayK[1] is 16843919.
     */
    public static final int styleIndexC2 = 1;
    public static final int styleIndexC4 = 0;
    public static final int styleIndexC5 = 36;
    public static final int styleIndexD = 2;
    public static final int styleIndexD0 = 28;
    public static final int styleIndexD2 = 2;
    public static final int styleIndexD4 = 1;
    public static final int styleIndexD5 = 37;
    public static final int styleIndexE = 3;
    public static final int styleIndexE0 = 29;
    public static final int styleIndexE2 = 3;
    public static final int styleIndexE4 = 2;
    public static final int styleIndexE5 = 38;
    public static final int styleIndexF = 4;
    public static final int styleIndexF0 = 30;
    public static final int styleIndexF2 = 4;
    public static final int styleIndexF4 = 3;
    public static final int styleIndexF5 = 39;
    public static final int styleIndexG = 5;
    public static final int styleIndexG0 = 31;
    public static final int styleIndexG2 = 6;
    public static final int styleIndexG4 = 4;
    public static final int styleIndexG5 = 40;
    public static final int styleIndexH = 6;
    public static final int styleIndexH0 = 32;
    public static final int styleIndexH2 = 7;
    public static final int styleIndexH4 = 5;
    public static final int styleIndexH5 = 41;
    public static final int styleIndexI = 7;
    public static final int styleIndexI0 = 33;
    public static final int styleIndexI2 = 8;
    public static final int styleIndexI4 = 6;
    public static final int styleIndexI5 = 42;
    public static final int styleIndexJ = 8;
    public static final int styleIndexJ0 = 34;
    public static final int styleIndexJ2 = 9;
    public static final int styleIndexJ4 = 7;
    public static final int styleIndexJ5 = 43;
    public static final int styleIndexK = 9;
    public static final int styleIndexK0 = 35;
    public static final int styleIndexK4 = 8;
    public static final int styleIndexK5 = 44;
    public static final int styleIndexL = 10;
    public static final int styleIndexL0 = 36;
    public static final int styleIndexL2 = 0;
    public static final int styleIndexL3 = 0;
    public static final int styleIndexL4 = 9;
    public static final int styleIndexL5 = 45;
    public static final int styleIndexM = 11;
    public static final int styleIndexM0 = 37;
    public static final int styleIndexM2 = 1;
    public static final int styleIndexM4 = 10;
    public static final int styleIndexM5 = 46;
    public static final int styleIndexN = 12;
    /**
     * This series runs to 37 at styleIndexM0 and then jumps to 39. No constant here names position
     * 38, so do not count along the series to find a constant's value.
     */
    public static final int styleIndexN0 = 39;
    public static final int styleIndexN2 = 2;
    public static final int styleIndexN4 = 12;
    public static final int styleIndexN5 = 47;
    public static final int styleIndexO = 13;
    public static final int styleIndexO0 = 40;
    public static final int styleIndexO2 = 3;
    public static final int styleIndexO4 = 14;
    public static final int styleIndexO5 = 48;
    public static final int styleIndexP = 14;
    public static final int styleIndexP0 = 41;
    public static final int styleIndexP2 = 4;
    public static final int styleIndexP5 = 49;
    public static final int styleIndexQ = 15;
    public static final int styleIndexQ2 = 5;
    public static final int styleIndexQ4 = 0;
    public static final int styleIndexQ5 = 50;
    public static final int styleIndexR = 16;
    public static final int styleIndexR1 = 0;
    public static final int styleIndexR2 = 6;
    public static final int styleIndexR3 = 0;
    public static final int styleIndexR5 = 51;
    public static final int styleIndexS = 17;
    public static final int styleIndexS1 = 1;
    public static final int styleIndexS2 = 7;
    public static final int styleIndexS4 = 0;
    public static final int styleIndexS5 = 52;
    public static final int styleIndexT = 18;
    public static final int styleIndexT0 = 0;
    public static final int styleIndexT1 = 2;
    public static final int styleIndexT2 = 8;
    public static final int styleIndexT4 = 1;
    public static final int styleIndexT5 = 53;
    public static final int styleIndexU = 19;
    public static final int styleIndexU0 = 1;
    public static final int styleIndexU1 = 3;
    public static final int styleIndexU2 = 9;
    public static final int styleIndexU3 = 0;
    public static final int styleIndexU4 = 2;
    public static final int styleIndexU5 = 54;
    public static final int styleIndexV = 20;
    public static final int styleIndexV3 = 1;
    public static final int styleIndexV4 = 3;
    public static final int styleIndexV5 = 55;
    public static final int styleIndexW0 = 0;
    public static final int styleIndexW3 = 2;
    public static final int styleIndexW4 = 4;
    public static final int styleIndexW5 = 56;
    public static final int styleIndexX0 = 1;
    public static final int styleIndexX1 = 0;
    public static final int styleIndexX2 = 0;
    public static final int styleIndexX3 = 3;
    public static final int styleIndexX4 = 5;
    /**
     * This series jumps from 56 at styleIndexW5 to 59, with no constant for positions 57 or 58.
     */
    public static final int styleIndexX5 = 59;
    public static final int styleIndexY0 = 2;
    public static final int styleIndexY1 = 1;
    public static final int styleIndexY2 = 1;
    public static final int styleIndexY3 = 4;
    public static final int styleIndexY4 = 6;
    public static final int styleIndexY5 = 60;
    public static final int styleIndexZ1 = 2;
    public static final int styleIndexZ2 = 2;
    public static final int styleIndexZ3 = 5;
    public static final int styleIndexZ4 = 7;
    public static final int styleIndexZ5 = 61;
    public static final int styleIndexLowerA2 = 3;
    public static final int styleIndexLowerA4 = 6;
    public static final int styleIndexLowerA5 = 8;
    /**
     * The largest values in this class are in this series, ending at 66 with styleIndexLowerE6.
     * Only arrays with at least 67 entries can be read at that position, for example styleArrayV
     * and styleArrayUpperR4.
     */
    public static final int styleIndexLowerA6 = 62;
    public static final int styleIndexLowerB0 = 0;
    public static final int styleIndexLowerB2 = 4;
    public static final int styleIndexLowerB4 = 7;
    public static final int styleIndexLowerB5 = 9;
    public static final int styleIndexLowerB6 = 63;
    public static final int styleIndexLowerC0 = 1;
    public static final int styleIndexLowerC2 = 5;
    public static final int styleIndexLowerC3 = 0;
    public static final int styleIndexLowerC4 = 8;
    public static final int styleIndexLowerC5 = 10;
    public static final int styleIndexLowerC6 = 64;
    public static final int styleIndexLowerD0 = 2;
    public static final int styleIndexLowerD3 = 1;
    public static final int styleIndexLowerD4 = 9;
    public static final int styleIndexLowerD5 = 11;
    public static final int styleIndexLowerD6 = 65;
    public static final int styleIndexLowerE0 = 3;
    public static final int styleIndexLowerE2 = 0;
    public static final int styleIndexLowerE5 = 12;
    public static final int styleIndexLowerE6 = 66;
    public static final int styleIndexLowerF0 = 4;
    public static final int styleIndexLowerF2 = 1;
    public static final int styleIndexLowerF3 = 0;
    public static final int styleIndexLowerF5 = 13;
    public static final int styleIndexLowerG0 = 5;
    public static final int styleIndexLowerG2 = 2;
    public static final int styleIndexLowerG3 = 1;
    public static final int styleIndexLowerG5 = 14;
    /**
     * The values in this series start again from 0 here. It restarts independently of the earlier,
     * larger values that share the suffix, such as styleIndexLowerA6 at 62.
     */
    public static final int styleIndexLowerG6 = 0;
    public static final int styleIndexLowerH0 = 6;
    public static final int styleIndexLowerH2 = 3;
    public static final int styleIndexLowerH5 = 15;
    public static final int styleIndexLowerH6 = 1;
    public static final int styleIndexLowerI0 = 7;
    public static final int styleIndexLowerI2 = 4;
    public static final int styleIndexLowerI4 = 0;
    public static final int styleIndexLowerI5 = 16;
    public static final int styleIndexLowerI6 = 2;
    public static final int styleIndexLowerJ0 = 8;
    public static final int styleIndexLowerJ2 = 5;
    public static final int styleIndexLowerJ3 = 0;
    public static final int styleIndexLowerJ4 = 1;
    public static final int styleIndexLowerJ5 = 17;
    public static final int styleIndexLowerK0 = 9;
    public static final int styleIndexLowerK2 = 6;
    public static final int styleIndexLowerK3 = 1;
    public static final int styleIndexLowerK4 = 2;
    public static final int styleIndexLowerK5 = 18;
    public static final int styleIndexLowerL0 = 10;
    public static final int styleIndexLowerL2 = 7;
    public static final int styleIndexLowerL3 = 2;
    public static final int styleIndexLowerL4 = 3;
    public static final int styleIndexLowerL5 = 19;
    public static final int styleIndexLowerM0 = 11;
    public static final int styleIndexLowerM2 = 8;
    public static final int styleIndexLowerM4 = 4;
    public static final int styleIndexLowerM5 = 20;
    public static final int styleIndexLowerN = 0;
    public static final int styleIndexLowerN0 = 12;
    public static final int styleIndexLowerN2 = 9;
    public static final int styleIndexLowerN3 = 0;
    public static final int styleIndexLowerN4 = 5;
    public static final int styleIndexLowerN5 = 21;
    public static final int styleIndexLowerO = 1;
    public static final int styleIndexLowerO0 = 13;
    public static final int styleIndexLowerO1 = 0;
    public static final int styleIndexLowerO2 = 10;
    public static final int styleIndexLowerO3 = 1;
    public static final int styleIndexLowerO4 = 6;
    public static final int styleIndexLowerO5 = 22;
    public static final int styleIndexLowerP = 2;
    public static final int styleIndexLowerP0 = 14;
    public static final int styleIndexLowerP1 = 1;
    public static final int styleIndexLowerP2 = 11;
    public static final int styleIndexLowerP3 = 2;
    public static final int styleIndexLowerP4 = 7;
    public static final int styleIndexLowerP5 = 23;
    public static final int styleIndexLowerQ0 = 15;
    public static final int styleIndexLowerQ2 = 12;
    public static final int styleIndexLowerQ4 = 8;
    public static final int styleIndexLowerQ5 = 24;
    public static final int styleIndexLowerR0 = 16;
    public static final int styleIndexLowerR2 = 13;
    public static final int styleIndexLowerR4 = 9;
    public static final int styleIndexLowerR5 = 25;
    public static final int styleIndexLowerS0 = 17;
    public static final int styleIndexLowerS1 = 0;
    public static final int styleIndexLowerS2 = 14;
    public static final int styleIndexLowerS5 = 26;
    public static final int styleIndexLowerT0 = 18;
    public static final int styleIndexLowerT2 = 15;
    public static final int styleIndexLowerT5 = 27;
    public static final int styleIndexLowerU0 = 19;
    public static final int styleIndexLowerU2 = 16;
    public static final int styleIndexLowerU5 = 28;
    public static final int styleIndexLowerV0 = 20;
    /**
     * This series jumps from 16 at styleIndexLowerU2 to 19, skipping positions 17 and 18.
     */
    public static final int styleIndexLowerV2 = 19;
    public static final int styleIndexLowerV5 = 29;
    public static final int styleIndexLowerW0 = 21;
    public static final int styleIndexLowerW2 = 20;
    public static final int styleIndexLowerW5 = 30;
    public static final int styleIndexLowerX0 = 22;
    public static final int styleIndexLowerX1 = 0;
    public static final int styleIndexLowerX5 = 31;
    public static final int styleIndexLowerY0 = 23;
    public static final int styleIndexLowerY1 = 1;
    public static final int styleIndexLowerY2 = 0;
    public static final int styleIndexLowerY5 = 32;
    public static final int styleIndexLowerZ0 = 24;
    public static final int styleIndexLowerZ1 = 2;
    public static final int styleIndexLowerZ2 = 1;
    public static final int styleIndexLowerZ5 = 33;
    /**
     * Copies the array reference from the Material library's generated styleable class rather than
     * the array's contents, so this field and the library field point to the same array. Because
     * an array is never a compile-time constant, reading it here makes initializing ResourceIds
     * also initialize the library's styleable class.
     */
    public static final int[] textAppearanceStyleable = com.google.android.material.R.styleable.MaterialTextAppearance;
    /**
     * Position of the android-namespaced line-height attribute within textAppearanceStyleable.
     * Like the next constant, it is only valid with that array, not with textViewStyleable.
     */
    public static final int textAppearanceLineHeightIndex = com.google.android.material.R.styleable.MaterialTextAppearance_android_lineHeight;
    /**
     * Position of the library's own unprefixed line-height attribute within the same
     * textAppearanceStyleable array. It is a different slot from the android-namespaced one above,
     * so each one reads its own value.
     */
    public static final int textAppearanceLineHeightFallbackIndex = com.google.android.material.R.styleable.MaterialTextAppearance_lineHeight;
    /**
     * Aliases a second library styleable array. The three index constants after it belong to this
     * array, not to textAppearanceStyleable.
     */
    public static final int[] textViewStyleable = com.google.android.material.R.styleable.MaterialTextView;
    /**
     * Position of the android-namespaced textAppearance attribute within textViewStyleable.
     */
    public static final int textViewTextAppearanceIndex = com.google.android.material.R.styleable.MaterialTextView_android_textAppearance;
    /**
     * Position of the android-namespaced line-height attribute within textViewStyleable. It is
     * taken from the library's TextView styleable, so it may differ from
     * textAppearanceLineHeightIndex even though both name line height.
     */
    public static final int textViewLineHeightIndex = com.google.android.material.R.styleable.MaterialTextView_android_lineHeight;
    /**
     * Position of the library's unprefixed line-height attribute within textViewStyleable. It is
     * paired with textViewLineHeightIndex, just as the two text-appearance line-height indexes are
     * paired for their own array.
     */
    public static final int textViewLineHeightFallbackIndex = com.google.android.material.R.styleable.MaterialTextView_lineHeight;
}
