/*
 * Declares 237 int constants, one per resource name, with values running without gaps from
 * 0x7f030000 for jazzy_effects to 0x7f0300ec for mobile_operator. Values follow the names sorted
 * as text, not the numeric order of the local_language suffixes, so local_language_10 (0x7f030003)
 * comes before local_language_2 (0x7f030071). Each field is a static final int set from a literal,
 * so Java treats it as a constant variable. Callers can use it in switch case labels, and its
 * value is inlined into their compiled code, so changing a value here needs every user recompiled.
 */
package com.solrabex.eba;

/**
 * Resource IDs as integer constants.
 */
public final class ResourceIds {
	/* Integer fields */
	public static final int jazzy_effects = 0x7f030000;
	/**
	 * Offsets below are counted from 0x7f030000. jazzy_effects takes offset 0, so local_language_0
	 * takes 1 and local_language_1 takes 2.
	 */
	public static final int local_language_0 = 0x7f030001;
	public static final int local_language_1 = 0x7f030002;
	/**
	 * local_language_10 comes right after local_language_1 because "10" sorts after "1", giving it
	 * offset 3.
	 */
	public static final int local_language_10 = 0x7f030003;
	/**
	 * A name that is a prefix of another sorts first, so local_language_100 to 109 follow
	 * local_language_10 at offsets 4 to 13 (0x04 to 0x0d).
	 */
	public static final int local_language_100 = 0x7f030004;
	public static final int local_language_101 = 0x7f030005;
	public static final int local_language_102 = 0x7f030006;
	public static final int local_language_103 = 0x7f030007;
	public static final int local_language_104 = 0x7f030008;
	public static final int local_language_105 = 0x7f030009;
	public static final int local_language_106 = 0x7f03000a;
	public static final int local_language_107 = 0x7f03000b;
	public static final int local_language_108 = 0x7f03000c;
	public static final int local_language_109 = 0x7f03000d;
	/**
	 * local_language_11 lands at offset 14 (0x0e), which is local_language_10 at 3, plus the ten
	 * entries 100 to 109, plus one.
	 */
	public static final int local_language_11 = 0x7f03000e;
	public static final int local_language_110 = 0x7f03000f;
	public static final int local_language_111 = 0x7f030010;
	public static final int local_language_112 = 0x7f030011;
	public static final int local_language_113 = 0x7f030012;
	public static final int local_language_114 = 0x7f030013;
	public static final int local_language_115 = 0x7f030014;
	public static final int local_language_116 = 0x7f030015;
	public static final int local_language_117 = 0x7f030016;
	public static final int local_language_118 = 0x7f030017;
	public static final int local_language_119 = 0x7f030018;
	/**
	 * Each two-digit name 1x is followed by 1x0 to 1x9, so local_language_12 is eleven past
	 * local_language_11: 0x0e + 11 = 0x19.
	 */
	public static final int local_language_12 = 0x7f030019;
	public static final int local_language_120 = 0x7f03001a;
	public static final int local_language_121 = 0x7f03001b;
	public static final int local_language_122 = 0x7f03001c;
	public static final int local_language_123 = 0x7f03001d;
	public static final int local_language_124 = 0x7f03001e;
	public static final int local_language_125 = 0x7f03001f;
	public static final int local_language_126 = 0x7f030020;
	public static final int local_language_127 = 0x7f030021;
	public static final int local_language_128 = 0x7f030022;
	public static final int local_language_129 = 0x7f030023;
	public static final int local_language_13 = 0x7f030024;
	public static final int local_language_130 = 0x7f030025;
	public static final int local_language_131 = 0x7f030026;
	public static final int local_language_132 = 0x7f030027;
	public static final int local_language_133 = 0x7f030028;
	public static final int local_language_134 = 0x7f030029;
	public static final int local_language_135 = 0x7f03002a;
	public static final int local_language_136 = 0x7f03002b;
	public static final int local_language_137 = 0x7f03002c;
	public static final int local_language_138 = 0x7f03002d;
	public static final int local_language_139 = 0x7f03002e;
	public static final int local_language_14 = 0x7f03002f;
	public static final int local_language_140 = 0x7f030030;
	public static final int local_language_141 = 0x7f030031;
	public static final int local_language_142 = 0x7f030032;
	public static final int local_language_143 = 0x7f030033;
	public static final int local_language_144 = 0x7f030034;
	public static final int local_language_145 = 0x7f030035;
	public static final int local_language_146 = 0x7f030036;
	public static final int local_language_147 = 0x7f030037;
	public static final int local_language_148 = 0x7f030038;
	public static final int local_language_149 = 0x7f030039;
	public static final int local_language_15 = 0x7f03003a;
	public static final int local_language_150 = 0x7f03003b;
	public static final int local_language_151 = 0x7f03003c;
	public static final int local_language_152 = 0x7f03003d;
	public static final int local_language_153 = 0x7f03003e;
	public static final int local_language_154 = 0x7f03003f;
	public static final int local_language_155 = 0x7f030040;
	public static final int local_language_156 = 0x7f030041;
	public static final int local_language_157 = 0x7f030042;
	public static final int local_language_158 = 0x7f030043;
	public static final int local_language_159 = 0x7f030044;
	public static final int local_language_16 = 0x7f030045;
	public static final int local_language_160 = 0x7f030046;
	public static final int local_language_161 = 0x7f030047;
	public static final int local_language_162 = 0x7f030048;
	public static final int local_language_163 = 0x7f030049;
	public static final int local_language_164 = 0x7f03004a;
	public static final int local_language_165 = 0x7f03004b;
	public static final int local_language_166 = 0x7f03004c;
	public static final int local_language_167 = 0x7f03004d;
	public static final int local_language_168 = 0x7f03004e;
	public static final int local_language_169 = 0x7f03004f;
	/**
	 * For the two-digit names 10 to 19, local_language_1x sits at offset 3 + 11 × x. For 17 that
	 * gives 3 + 77 = 80, or 0x50.
	 */
	public static final int local_language_17 = 0x7f030050;
	public static final int local_language_170 = 0x7f030051;
	public static final int local_language_171 = 0x7f030052;
	public static final int local_language_172 = 0x7f030053;
	public static final int local_language_173 = 0x7f030054;
	public static final int local_language_174 = 0x7f030055;
	public static final int local_language_175 = 0x7f030056;
	public static final int local_language_176 = 0x7f030057;
	public static final int local_language_177 = 0x7f030058;
	public static final int local_language_178 = 0x7f030059;
	public static final int local_language_179 = 0x7f03005a;
	public static final int local_language_18 = 0x7f03005b;
	public static final int local_language_180 = 0x7f03005c;
	public static final int local_language_181 = 0x7f03005d;
	public static final int local_language_182 = 0x7f03005e;
	public static final int local_language_183 = 0x7f03005f;
	public static final int local_language_184 = 0x7f030060;
	public static final int local_language_185 = 0x7f030061;
	public static final int local_language_186 = 0x7f030062;
	public static final int local_language_187 = 0x7f030063;
	public static final int local_language_188 = 0x7f030064;
	public static final int local_language_189 = 0x7f030065;
	public static final int local_language_19 = 0x7f030066;
	public static final int local_language_190 = 0x7f030067;
	public static final int local_language_191 = 0x7f030068;
	public static final int local_language_192 = 0x7f030069;
	public static final int local_language_193 = 0x7f03006a;
	public static final int local_language_194 = 0x7f03006b;
	public static final int local_language_195 = 0x7f03006c;
	public static final int local_language_196 = 0x7f03006d;
	public static final int local_language_197 = 0x7f03006e;
	public static final int local_language_198 = 0x7f03006f;
	/**
	 * local_language_199 closes the names beginning with 1 at offset 112 (0x70), one before
	 * local_language_2.
	 */
	public static final int local_language_199 = 0x7f030070;
	/**
	 * local_language_2 is at offset 113 (0x71). It follows jazzy_effects, local_language_0 and 1,
	 * and the 110 names beginning with 1 (ten two-digit and one hundred three-digit).
	 */
	public static final int local_language_2 = 0x7f030071;
	/**
	 * local_language_20 to 23 sit at 114 + 11 × x, so local_language_22 is at 114 + 22 = 136
	 * (0x88). The three-digit names here stop at 234, so the block after local_language_23 holds
	 * only five (230 to 234).
	 */
	public static final int local_language_20 = 0x7f030072;
	public static final int local_language_200 = 0x7f030073;
	public static final int local_language_201 = 0x7f030074;
	public static final int local_language_202 = 0x7f030075;
	public static final int local_language_203 = 0x7f030076;
	public static final int local_language_204 = 0x7f030077;
	public static final int local_language_205 = 0x7f030078;
	public static final int local_language_206 = 0x7f030079;
	public static final int local_language_207 = 0x7f03007a;
	public static final int local_language_208 = 0x7f03007b;
	public static final int local_language_209 = 0x7f03007c;
	public static final int local_language_21 = 0x7f03007d;
	public static final int local_language_210 = 0x7f03007e;
	public static final int local_language_211 = 0x7f03007f;
	public static final int local_language_212 = 0x7f030080;
	public static final int local_language_213 = 0x7f030081;
	public static final int local_language_214 = 0x7f030082;
	public static final int local_language_215 = 0x7f030083;
	public static final int local_language_216 = 0x7f030084;
	public static final int local_language_217 = 0x7f030085;
	public static final int local_language_218 = 0x7f030086;
	public static final int local_language_219 = 0x7f030087;
	public static final int local_language_22 = 0x7f030088;
	public static final int local_language_220 = 0x7f030089;
	public static final int local_language_221 = 0x7f03008a;
	public static final int local_language_222 = 0x7f03008b;
	public static final int local_language_223 = 0x7f03008c;
	public static final int local_language_224 = 0x7f03008d;
	public static final int local_language_225 = 0x7f03008e;
	public static final int local_language_226 = 0x7f03008f;
	public static final int local_language_227 = 0x7f030090;
	public static final int local_language_228 = 0x7f030091;
	public static final int local_language_229 = 0x7f030092;
	public static final int local_language_23 = 0x7f030093;
	public static final int local_language_230 = 0x7f030094;
	public static final int local_language_231 = 0x7f030095;
	public static final int local_language_232 = 0x7f030096;
	public static final int local_language_233 = 0x7f030097;
	public static final int local_language_234 = 0x7f030098;
	/**
	 * No three-digit names follow local_language_24 to 29, so these six take consecutive offsets
	 * 153 to 158 (0x99 to 0x9e).
	 */
	public static final int local_language_24 = 0x7f030099;
	public static final int local_language_25 = 0x7f03009a;
	public static final int local_language_26 = 0x7f03009b;
	public static final int local_language_27 = 0x7f03009c;
	public static final int local_language_28 = 0x7f03009d;
	public static final int local_language_29 = 0x7f03009e;
	/**
	 * local_language_3 at offset 159 (0x9f) opens the single-digit blocks from 3 to 9. Each block
	 * is the digit d followed by d0 to d9, eleven offsets in all.
	 */
	public static final int local_language_3 = 0x7f03009f;
	public static final int local_language_30 = 0x7f0300a0;
	public static final int local_language_31 = 0x7f0300a1;
	public static final int local_language_32 = 0x7f0300a2;
	public static final int local_language_33 = 0x7f0300a3;
	public static final int local_language_34 = 0x7f0300a4;
	public static final int local_language_35 = 0x7f0300a5;
	public static final int local_language_36 = 0x7f0300a6;
	public static final int local_language_37 = 0x7f0300a7;
	public static final int local_language_38 = 0x7f0300a8;
	public static final int local_language_39 = 0x7f0300a9;
	/**
	 * The offset of a single-digit name d from 3 to 9 is 159 + 11 × (d − 3). For d = 4 that gives
	 * 170, or 0xaa.
	 */
	public static final int local_language_4 = 0x7f0300aa;
	public static final int local_language_40 = 0x7f0300ab;
	public static final int local_language_41 = 0x7f0300ac;
	public static final int local_language_42 = 0x7f0300ad;
	public static final int local_language_43 = 0x7f0300ae;
	public static final int local_language_44 = 0x7f0300af;
	public static final int local_language_45 = 0x7f0300b0;
	public static final int local_language_46 = 0x7f0300b1;
	public static final int local_language_47 = 0x7f0300b2;
	public static final int local_language_48 = 0x7f0300b3;
	public static final int local_language_49 = 0x7f0300b4;
	/**
	 * The same formula gives 181 (0xb5) for d = 5, and local_language_50 to 59 fill offsets 182 to
	 * 191.
	 */
	public static final int local_language_5 = 0x7f0300b5;
	public static final int local_language_50 = 0x7f0300b6;
	public static final int local_language_51 = 0x7f0300b7;
	public static final int local_language_52 = 0x7f0300b8;
	public static final int local_language_53 = 0x7f0300b9;
	public static final int local_language_54 = 0x7f0300ba;
	public static final int local_language_55 = 0x7f0300bb;
	public static final int local_language_56 = 0x7f0300bc;
	public static final int local_language_57 = 0x7f0300bd;
	public static final int local_language_58 = 0x7f0300be;
	public static final int local_language_59 = 0x7f0300bf;
	public static final int local_language_6 = 0x7f0300c0;
	public static final int local_language_60 = 0x7f0300c1;
	public static final int local_language_61 = 0x7f0300c2;
	public static final int local_language_62 = 0x7f0300c3;
	public static final int local_language_63 = 0x7f0300c4;
	public static final int local_language_64 = 0x7f0300c5;
	public static final int local_language_65 = 0x7f0300c6;
	public static final int local_language_66 = 0x7f0300c7;
	public static final int local_language_67 = 0x7f0300c8;
	public static final int local_language_68 = 0x7f0300c9;
	public static final int local_language_69 = 0x7f0300ca;
	public static final int local_language_7 = 0x7f0300cb;
	public static final int local_language_70 = 0x7f0300cc;
	public static final int local_language_71 = 0x7f0300cd;
	public static final int local_language_72 = 0x7f0300ce;
	public static final int local_language_73 = 0x7f0300cf;
	public static final int local_language_74 = 0x7f0300d0;
	public static final int local_language_75 = 0x7f0300d1;
	public static final int local_language_76 = 0x7f0300d2;
	public static final int local_language_77 = 0x7f0300d3;
	public static final int local_language_78 = 0x7f0300d4;
	public static final int local_language_79 = 0x7f0300d5;
	public static final int local_language_8 = 0x7f0300d6;
	public static final int local_language_80 = 0x7f0300d7;
	public static final int local_language_81 = 0x7f0300d8;
	public static final int local_language_82 = 0x7f0300d9;
	public static final int local_language_83 = 0x7f0300da;
	public static final int local_language_84 = 0x7f0300db;
	public static final int local_language_85 = 0x7f0300dc;
	public static final int local_language_86 = 0x7f0300dd;
	public static final int local_language_87 = 0x7f0300de;
	public static final int local_language_88 = 0x7f0300df;
	public static final int local_language_89 = 0x7f0300e0;
	/**
	 * With d = 9 the formula gives 159 + 66 = 225 (0xe1), and local_language_90 to 99 fill offsets
	 * 226 to 235.
	 */
	public static final int local_language_9 = 0x7f0300e1;
	public static final int local_language_90 = 0x7f0300e2;
	public static final int local_language_91 = 0x7f0300e3;
	public static final int local_language_92 = 0x7f0300e4;
	public static final int local_language_93 = 0x7f0300e5;
	public static final int local_language_94 = 0x7f0300e6;
	public static final int local_language_95 = 0x7f0300e7;
	public static final int local_language_96 = 0x7f0300e8;
	public static final int local_language_97 = 0x7f0300e9;
	public static final int local_language_98 = 0x7f0300ea;
	public static final int local_language_99 = 0x7f0300eb;
	/**
	 * mobile_operator sorts after every local_language name and takes the next offset, 236 (0xec),
	 * the largest value in the class. Keeping the order sorted and gap-free when a name is added
	 * means moving every later value up by one.
	 */
	public static final int mobile_operator = 0x7f0300ec;

	/* Private empty constructor, so the class cannot be instantiated. */
	private ResourceIds() {
		// Does nothing.
	}
}
