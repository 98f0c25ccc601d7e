/*
 * Holds constant data with no methods and no behavior of its own: 291 int constants ATTR_1 to
 * ATTR_291 and 31 int arrays STYLEABLE_1 to STYLEABLE_31. Each constant is a small non-negative
 * number, from 0 up to 61, that can serve as a position into these arrays. Each array lists its
 * ids in strictly ascending order. An index constant means something only when read against a
 * particular array, so the order of entries in each array is what gives the constants their
 * meaning. Nothing here is computed or changed at run time, and no call order applies.
 */
package app.ui.attrs;

/**
 * Attribute id arrays for styled attributes, and the indexes of the entries within them.
 */
public final class AttrIds {
    /**
     * The int constants are compile-time constants, so javac copies their values into any class
     * that reads them. Changing a value here takes effect in those classes only after they are
     * recompiled too. The arrays are not compile-time constants, so they are read from this class
     * at run time.
     */
    public static final int ATTR_1 = 5;
    public static final int ATTR_2 = 3;
    public static final int ATTR_3 = 2;
    public static final int ATTR_4 = 18;
    public static final int ATTR_5 = 28;
    public static final int ATTR_6 = 6;
    public static final int ATTR_7 = 4;
    public static final int ATTR_8 = 0;
    public static final int ATTR_9 = 19;
    public static final int ATTR_10 = 29;
    public static final int ATTR_11 = 7;
    public static final int ATTR_12 = 5;
    /**
     * Many constants share a value, such as the several set to 0 or 1. Each one names a position
     * in whatever array it is read against, so two constants being equal says nothing about them
     * naming the same id.
     */
    public static final int ATTR_13 = 0;
    public static final int ATTR_14 = 1;
    public static final int ATTR_15 = 20;
    public static final int ATTR_16 = 30;
    public static final int ATTR_17 = 8;
    public static final int ATTR_18 = 6;
    public static final int ATTR_19 = 21;
    public static final int ATTR_20 = 31;
    public static final int ATTR_21 = 9;
    public static final int ATTR_22 = 0;
    public static final int ATTR_23 = 0;
    public static final int ATTR_24 = 22;
    public static final int ATTR_25 = 32;
    public static final int ATTR_26 = 10;
    public static final int ATTR_27 = 0;
    public static final int ATTR_28 = 1;
    public static final int ATTR_29 = 1;
    public static final int ATTR_30 = 23;
    public static final int ATTR_31 = 33;
    public static final int ATTR_32 = 11;
    public static final int ATTR_33 = 1;
    public static final int ATTR_34 = 2;
    public static final int ATTR_35 = 2;
    public static final int ATTR_36 = 24;
    public static final int ATTR_37 = 34;
    public static final int ATTR_38 = 2;
    public static final int ATTR_39 = 3;
    public static final int ATTR_40 = 35;
    public static final int ATTR_41 = 0;
    public static final int ATTR_42 = 3;
    public static final int ATTR_43 = 4;
    public static final int ATTR_44 = 0;
    public static final int ATTR_45 = 0;
    public static final int ATTR_46 = 36;
    public static final int ATTR_47 = 1;
    public static final int ATTR_48 = 4;
    public static final int ATTR_49 = 5;
    public static final int ATTR_50 = 1;
    public static final int ATTR_51 = 37;
    public static final int ATTR_52 = 2;
    public static final int ATTR_53 = 5;
    public static final int ATTR_54 = 6;
    public static final int ATTR_55 = 0;
    public static final int ATTR_56 = 2;
    public static final int ATTR_57 = 38;
    public static final int ATTR_58 = 3;
    public static final int ATTR_59 = 6;
    public static final int ATTR_60 = 7;
    public static final int ATTR_61 = 1;
    public static final int ATTR_62 = 3;
    public static final int ATTR_63 = 39;
    public static final int ATTR_64 = 4;
    public static final int ATTR_65 = 7;
    public static final int ATTR_66 = 8;
    public static final int ATTR_67 = 2;
    public static final int ATTR_68 = 4;
    /**
     * An index is in bounds only while it is below the length of the array it is used with. 40 is
     * the last valid index of the 41-entry STYLEABLE_5, and it is far past the end of most of the
     * shorter arrays.
     */
    public static final int ATTR_69 = 40;
    public static final int ATTR_70 = 5;
    public static final int ATTR_71 = 8;
    public static final int ATTR_72 = 9;
    public static final int ATTR_73 = 3;
    public static final int ATTR_74 = 5;
    /**
     * Index values of 41 and above, from this one up to ATTR_180 = 61, can be in bounds only for
     * STYLEABLE_30. That is the single array with more than 41 entries, and its 62 entries give
     * valid indexes 0 to 61.
     */
    public static final int ATTR_75 = 41;
    public static final int ATTR_76 = 6;
    public static final int ATTR_77 = 9;
    public static final int ATTR_78 = 10;
    public static final int ATTR_79 = 4;
    public static final int ATTR_80 = 6;
    public static final int ATTR_81 = 42;
    public static final int ATTR_82 = 7;
    public static final int ATTR_83 = 10;
    public static final int ATTR_84 = 11;
    public static final int ATTR_85 = 5;
    public static final int ATTR_86 = 7;
    public static final int ATTR_87 = 43;
    public static final int ATTR_88 = 8;
    public static final int ATTR_89 = 11;
    public static final int ATTR_90 = 12;
    public static final int ATTR_91 = 6;
    public static final int ATTR_92 = 8;
    public static final int ATTR_93 = 44;
    public static final int ATTR_94 = 9;
    public static final int ATTR_95 = 12;
    public static final int ATTR_96 = 13;
    public static final int ATTR_97 = 7;
    public static final int ATTR_98 = 9;
    public static final int ATTR_99 = 45;
    public static final int ATTR_100 = 10;
    public static final int ATTR_101 = 13;
    public static final int ATTR_102 = 14;
    public static final int ATTR_103 = 8;
    public static final int ATTR_104 = 10;
    public static final int ATTR_105 = 46;
    public static final int ATTR_106 = 11;
    public static final int ATTR_107 = 14;
    public static final int ATTR_108 = 15;
    public static final int ATTR_109 = 9;
    public static final int ATTR_110 = 12;
    public static final int ATTR_111 = 47;
    public static final int ATTR_112 = 12;
    public static final int ATTR_113 = 15;
    public static final int ATTR_114 = 16;
    public static final int ATTR_115 = 14;
    public static final int ATTR_116 = 48;
    public static final int ATTR_117 = 13;
    public static final int ATTR_118 = 16;
    public static final int ATTR_119 = 19;
    public static final int ATTR_120 = 0;
    public static final int ATTR_121 = 49;
    public static final int ATTR_122 = 14;
    public static final int ATTR_123 = 20;
    public static final int ATTR_124 = 1;
    public static final int ATTR_125 = 0;
    public static final int ATTR_126 = 50;
    public static final int ATTR_127 = 15;
    public static final int ATTR_128 = 0;
    public static final int ATTR_129 = 2;
    public static final int ATTR_130 = 51;
    public static final int ATTR_131 = 16;
    public static final int ATTR_132 = 1;
    public static final int ATTR_133 = 1;
    public static final int ATTR_134 = 3;
    public static final int ATTR_135 = 0;
    public static final int ATTR_136 = 54;
    public static final int ATTR_137 = 17;
    public static final int ATTR_138 = 2;
    public static final int ATTR_139 = 4;
    public static final int ATTR_140 = 1;
    public static final int ATTR_141 = 55;
    public static final int ATTR_142 = 18;
    public static final int ATTR_143 = 0;
    public static final int ATTR_144 = 3;
    public static final int ATTR_145 = 5;
    public static final int ATTR_146 = 2;
    public static final int ATTR_147 = 56;
    public static final int ATTR_148 = 0;
    public static final int ATTR_149 = 19;
    public static final int ATTR_150 = 1;
    public static final int ATTR_151 = 4;
    public static final int ATTR_152 = 6;
    public static final int ATTR_153 = 3;
    public static final int ATTR_154 = 57;
    public static final int ATTR_155 = 1;
    public static final int ATTR_156 = 20;
    public static final int ATTR_157 = 5;
    public static final int ATTR_158 = 7;
    public static final int ATTR_159 = 4;
    public static final int ATTR_160 = 58;
    public static final int ATTR_161 = 2;
    public static final int ATTR_162 = 21;
    public static final int ATTR_163 = 0;
    public static final int ATTR_164 = 6;
    public static final int ATTR_165 = 5;
    public static final int ATTR_166 = 59;
    public static final int ATTR_167 = 3;
    public static final int ATTR_168 = 22;
    public static final int ATTR_169 = 1;
    public static final int ATTR_170 = 7;
    public static final int ATTR_171 = 0;
    public static final int ATTR_172 = 6;
    public static final int ATTR_173 = 60;
    public static final int ATTR_174 = 4;
    public static final int ATTR_175 = 23;
    public static final int ATTR_176 = 2;
    public static final int ATTR_177 = 8;
    public static final int ATTR_178 = 1;
    public static final int ATTR_179 = 7;
    /**
     * 61 is the largest value among the constants and equals the last valid index of STYLEABLE_30.
     * An index of 62 or more would throw ArrayIndexOutOfBoundsException against any array in this
     * class.
     */
    public static final int ATTR_180 = 61;
    public static final int ATTR_181 = 5;
    public static final int ATTR_182 = 24;
    public static final int ATTR_183 = 3;
    public static final int ATTR_184 = 2;
    public static final int ATTR_185 = 8;
    public static final int ATTR_186 = 6;
    public static final int ATTR_187 = 25;
    public static final int ATTR_188 = 4;
    public static final int ATTR_189 = 0;
    public static final int ATTR_190 = 9;
    public static final int ATTR_191 = 0;
    public static final int ATTR_192 = 7;
    public static final int ATTR_193 = 26;
    public static final int ATTR_194 = 5;
    public static final int ATTR_195 = 1;
    public static final int ATTR_196 = 0;
    public static final int ATTR_197 = 10;
    public static final int ATTR_198 = 1;
    public static final int ATTR_199 = 27;
    public static final int ATTR_200 = 6;
    public static final int ATTR_201 = 2;
    public static final int ATTR_202 = 1;
    public static final int ATTR_203 = 11;
    public static final int ATTR_204 = 2;
    public static final int ATTR_205 = 0;
    public static final int ATTR_206 = 28;
    public static final int ATTR_207 = 7;
    public static final int ATTR_208 = 3;
    public static final int ATTR_209 = 2;
    public static final int ATTR_210 = 12;
    public static final int ATTR_211 = 1;
    public static final int ATTR_212 = 29;
    public static final int ATTR_213 = 8;
    public static final int ATTR_214 = 4;
    public static final int ATTR_215 = 3;
    public static final int ATTR_216 = 13;
    public static final int ATTR_217 = 30;
    public static final int ATTR_218 = 9;
    public static final int ATTR_219 = 5;
    public static final int ATTR_220 = 4;
    public static final int ATTR_221 = 14;
    public static final int ATTR_222 = 0;
    public static final int ATTR_223 = 31;
    public static final int ATTR_224 = 10;
    public static final int ATTR_225 = 6;
    public static final int ATTR_226 = 5;
    public static final int ATTR_227 = 15;
    public static final int ATTR_228 = 1;
    public static final int ATTR_229 = 32;
    public static final int ATTR_230 = 11;
    public static final int ATTR_231 = 7;
    public static final int ATTR_232 = 6;
    public static final int ATTR_233 = 16;
    public static final int ATTR_234 = 2;
    public static final int ATTR_235 = 33;
    public static final int ATTR_236 = 12;
    public static final int ATTR_237 = 8;
    public static final int ATTR_238 = 7;
    public static final int ATTR_239 = 17;
    public static final int ATTR_240 = 3;
    public static final int ATTR_241 = 34;
    public static final int ATTR_242 = 15;
    public static final int ATTR_243 = 9;
    public static final int ATTR_244 = 8;
    public static final int ATTR_245 = 18;
    public static final int ATTR_246 = 4;
    public static final int ATTR_247 = 35;
    public static final int ATTR_248 = 16;
    public static final int ATTR_249 = 9;
    public static final int ATTR_250 = 19;
    public static final int ATTR_251 = 5;
    public static final int ATTR_252 = 36;
    /**
     * Index 0 is in bounds for every array here, because none of the 31 arrays is empty. Higher
     * values still depend on the length of the array they are paired with.
     */
    public static final int ATTR_253 = 0;
    public static final int ATTR_254 = 10;
    public static final int ATTR_255 = 20;
    public static final int ATTR_256 = 6;
    public static final int ATTR_257 = 38;
    public static final int ATTR_258 = 0;
    public static final int ATTR_259 = 1;
    public static final int ATTR_260 = 11;
    public static final int ATTR_261 = 21;
    public static final int ATTR_262 = 39;
    public static final int ATTR_263 = 12;
    public static final int ATTR_264 = 22;
    public static final int ATTR_265 = 0;
    public static final int ATTR_266 = 40;
    public static final int ATTR_267 = 0;
    public static final int ATTR_268 = 0;
    public static final int ATTR_269 = 13;
    public static final int ATTR_270 = 23;
    public static final int ATTR_271 = 1;
    public static final int ATTR_272 = 1;
    public static final int ATTR_273 = 1;
    public static final int ATTR_274 = 14;
    public static final int ATTR_275 = 24;
    public static final int ATTR_276 = 2;
    public static final int ATTR_277 = 0;
    public static final int ATTR_278 = 15;
    public static final int ATTR_279 = 25;
    public static final int ATTR_280 = 3;
    public static final int ATTR_281 = 1;
    public static final int ATTR_282 = 0;
    public static final int ATTR_283 = 0;
    public static final int ATTR_284 = 16;
    public static final int ATTR_285 = 26;
    public static final int ATTR_286 = 4;
    public static final int ATTR_287 = 2;
    public static final int ATTR_288 = 1;
    public static final int ATTR_289 = 1;
    public static final int ATTR_290 = 17;
    public static final int ATTR_291 = 27;
    /**
     * Like every array here, its entries rise strictly in value. Where ids from the lower numeric
     * range appear, they sit before those from the higher range, as ascending order requires. An
     * index of 3 read against this array yields 2130968873. The same 3 against the two-entry
     * STYLEABLE_2 would be out of range.
     */
    public static final int[] STYLEABLE_1 = new int[] {
        16842964, 16843919, 16844096, 2130968873, 2130968897, 2130969094, 2130969095, 2130969333
    };
    /**
     * With two entries, only indexes 0 and 1 are valid here.
     */
    public static final int[] STYLEABLE_2 = new int[] {
        2130969092, 2130969093
    };
    public static final int[] STYLEABLE_3 = new int[] {
        2130968639, 2130968649, 2130968651, 2130968978, 2130969140, 2130969176, 2130969481
    };
    /**
     * 2130969283 sits at position 11 here. The same id sits at 36 in STYLEABLE_5, 13 in
     * STYLEABLE_10, 17 in STYLEABLE_15, 0 in STYLEABLE_20 and 52 in STYLEABLE_30. An index is
     * therefore tied to one array and cannot be carried over to another that holds the same id.
     */
    public static final int[] STYLEABLE_4 = new int[] {
        16843840, 2130968647, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968665,
        2130968666, 2130968667, 2130968956, 2130969283, 2130969286
    };
    /**
     * With 41 entries this is the second longest array, so indexes up to 40 are valid. Inserting
     * or removing an id shifts every later entry by one place. Any index constant that pointed
     * past that spot would then reach a different id without any error.
     */
    public static final int[] STYLEABLE_5 = new int[] {
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968717, 2130968718,
        2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728,
        2130968729, 2130968730, 2130968731, 2130968732, 2130968737, 2130968738, 2130968739, 2130968741,
        2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968887,
        2130968967, 2130968982, 2130968986, 2130969260, 2130969283, 2130969286, 2130969291, 2130969408,
        2130969412
    };
    /**
     * Seven entries, so only indexes 0 to 6 are valid for this array.
     */
    public static final int[] STYLEABLE_6 = new int[] {
        2130968716, 2130968733, 2130968734, 2130968735, 2130969282, 2130969305, 2130969306
    };
    /**
     * Seventeen entries, valid indexes 0 to 16. Keeping the ascending order means a new id must go
     * at its sorted place. That can move the ids that follow it to new positions.
     */
    public static final int[] STYLEABLE_7 = new int[] {
        2130968755, 2130968756, 2130968799, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902,
        2130968903, 2130968904, 2130969143, 2130969268, 2130969270, 2130969334, 2130969431, 2130969432,
        2130969443
    };
    public static final int[] STYLEABLE_8 = new int[] {
        2130969036, 2130969037
    };
    public static final int[] STYLEABLE_9 = new int[] {
        2130968657, 2130968658
    };
    /**
     * Seventeen entries, valid indexes 0 to 16. Position 13 holds 2130969283 and position 14 holds
     * 2130969286, the pair that recurs in several arrays here.
     */
    public static final int[] STYLEABLE_10 = new int[] {
        16842766, 2130968647, 2130968648, 2130968668, 2130968873, 2130968887, 2130968912, 2130968913,
        2130968967, 2130968979, 2130969142, 2130969236, 2130969260, 2130969283, 2130969286, 2130969291,
        2130969474
    };
    /**
     * A single entry, so 0 is its only valid index. Its one id is also the first entry of
     * STYLEABLE_9.
     */
    public static final int[] STYLEABLE_11 = new int[] {
        2130968657
    };
    public static final int[] STYLEABLE_12 = new int[] {
        2130969015, 2130969098
    };
    public static final int[] STYLEABLE_13 = new int[] {
        16843017, 16843264, 2130968953
    };
    /**
     * A single entry, so any index other than 0 is out of range here.
     */
    public static final int[] STYLEABLE_14 = new int[] {
        16843296
    };
    /**
     * Twenty-one entries, valid indexes 0 to 20. 2130969283 and 2130969286 sit at 17 and 18 here.
     */
    public static final int[] STYLEABLE_15 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968647, 2130968648,
        2130968809, 2130968873, 2130968980, 2130968983, 2130968984, 2130968985, 2130968987, 2130968988,
        2130969260, 2130969283, 2130969286, 2130969335, 2130969336
    };
    /**
     * Nine entries, valid indexes 0 to 8.
     */
    public static final int[] STYLEABLE_16 = new int[] {
        16843277, 2130968834, 2130968835, 2130968836, 2130968837, 2130969242, 2130969503, 2130969504,
        2130969505
    };
    /**
     * Ten entries, valid indexes 0 to 9. Its first four ids are the same run of four found at
     * positions 1 to 4 of STYLEABLE_15, shifted down by one place here.
     */
    public static final int[] STYLEABLE_17 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130968999, 2130969008, 2130969009, 2130969016,
        2130969017, 2130969021
    };
    /**
     * Same two ids in the same order as STYLEABLE_19. Because the two are separate array objects,
     * a change to the contents of one does not show up in the other.
     */
    public static final int[] STYLEABLE_18 = new int[] {
        2130968699, 2130969475
    };
    public static final int[] STYLEABLE_19 = new int[] {
        2130968699, 2130969475
    };
    /**
     * Holds only the pair 2130969283 and 2130969286, at indexes 0 and 1. In several of the larger
     * arrays the same pair sits at much higher positions.
     */
    public static final int[] STYLEABLE_20 = new int[] {
        2130969283, 2130969286
    };
    /**
     * Its two ids are the last two entries of STYLEABLE_22, which has one smaller id ahead of
     * them. Both ids are therefore one place further along in that array than here.
     */
    public static final int[] STYLEABLE_21 = new int[] {
        16844159, 2130969097
    };
    public static final int[] STYLEABLE_22 = new int[] {
        16842804, 16844159, 2130969097
    };
    public static final int[] STYLEABLE_23 = new int[] {
        2130968664
    };
    /**
     * Ten entries, valid indexes 0 to 9. Most of its ids are consecutive values, apart from a gap
     * between 2130968808 and 2130968810.
     */
    public static final int[] STYLEABLE_24 = new int[] {
        2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968810, 2130968811, 2130968812,
        2130968813, 2130968814
    };
    /**
     * Eight entries, valid indexes 0 to 7. The lower-range id comes first, ahead of the seven
     * higher-range ids.
     */
    public static final int[] STYLEABLE_25 = new int[] {
        16843039, 2130968608, 2130968622, 2130968644, 2130968647, 2130968648, 2130968873, 2130969138
    };
    public static final int[] STYLEABLE_26 = new int[] {
        16842754, 16842994, 16843087
    };
    /**
     * Twenty-five entries, valid indexes 0 to 24. The values run in an unbroken sequence except
     * for the step from 2130969374 to 2130969376. Because of that step, the final three entries
     * sit one place lower than a purely consecutive run would put them.
     */
    public static final int[] STYLEABLE_27 = new int[] {
        2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360,
        2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368,
        2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969376, 2130969377,
        2130969378
    };
    /**
     * Sixteen entries, valid indexes 0 to 15. The first twelve are lower-range ids and the last
     * four are higher-range ids.
     */
    public static final int[] STYLEABLE_28 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165, 2130968942, 2130968951, 2130969383, 2130969411
    };
    /**
     * A single entry, so 0 is its only valid index.
     */
    public static final int[] STYLEABLE_29 = new int[] {
        2130969409
    };
    /**
     * The longest array at 62 entries, valid indexes 0 to 61. It is the only array that index
     * values from 41 to 61 can reach. 2130969283 and 2130969286 sit at 52 and 53. Any edit near
     * the front moves every later position, so it affects the widest range of indexes.
     */
    public static final int[] STYLEABLE_30 = new int[] {
        16842766, 16842906, 16843088, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
        2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968815, 2130968816,
        2130968817, 2130968818, 2130968819, 2130968820, 2130968879, 2130968880, 2130968881, 2130968882,
        2130968883, 2130968884, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893,
        2130968894, 2130968963, 2130968964, 2130968965, 2130968966, 2130968972, 2130968973, 2130968974,
        2130968975, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969209, 2130969210,
        2130969211, 2130969232, 2130969233, 2130969234, 2130969283, 2130969286, 2130969321, 2130969322,
        2130969323, 2130969324, 2130969325, 2130969343, 2130969344, 2130969345
    };
    /**
     * Three entries, valid indexes 0 to 2. Its first id is also the first entry of STYLEABLE_5 and
     * STYLEABLE_22.
     */
    public static final int[] STYLEABLE_31 = new int[] {
        16842804, 2130968885, 2130968886
    };
}
