/*
 * Builds one fixed table of 8192 short values and exposes it as the interface constant
 * hash_values_3, so code implementing or referencing Hash3 can read entries by index.
 * createHashValues3 allocates the array, writes explicit values at a scattered set of indices from
 * 0 up to 454, and returns it. Every other slot keeps Java's default of zero. The table is built
 * once, when the interface is initialized, and is never rebuilt.
 */
package com.telroro.chinesepoker.evaluator;

public interface Hash3 {
    /**
     * Interface fields are implicitly public, static and final, so this initializer runs once, on
     * first initialization of Hash3, and every reader shares the same array instance.
     */
    short[] hash_values_3 = createHashValues3();

    // Sparse lookup table; entries not set here stay zero.
    static short[] createHashValues3() {
        // The 8192 slots cover indices 0 through 8191. A lookup index outside that range throws
        // ArrayIndexOutOfBoundsException rather than yielding zero.
        short[] values = new short[8192];
        // Assignments follow strictly increasing index order, so each slot is written exactly once
        // and no later line overwrites an earlier one.
        values[0] = 3970;
        values[3] = 5890;
        values[4] = 5889;
        values[8] = 6058;
        values[13] = 1743;
        values[16] = 4008;
        values[17] = 1877;
        values[18] = 5411;
        values[21] = 5064;
        values[26] = 5192;
        values[27] = 4722;
        values[34] = 4494;
        values[36] = 4730;
        values[42] = 4962;
        values[43] = 6107;
        values[45] = 5875;
        values[46] = 4498;
        values[53] = 2011;
        values[54] = 4034;
        values[57] = 5362;
        values[58] = 3569;
        values[61] = 4030;
        values[68] = 4832;
        values[69] = 6350;
        values[72] = 3794;
        values[74] = 6114;
        values[75] = 2480;
        values[76] = 3709;
        values[78] = 4251;
        values[84] = 4026;
        values[85] = 4666;
        values[87] = 4368;
        values[90] = 5384;
        values[93] = 4202;
        values[98] = 5193;
        values[100] = 6178;
        values[104] = 3394;
        values[105] = 6224;
        values[107] = 5422;
        values[109] = 3858;
        values[116] = 5400;
        values[119] = 4688;
        values[120] = 6346;
        values[121] = 4728;
        values[123] = 3626;
        values[124] = 3562;
        values[128] = 3506;
        values[130] = 4240;
        values[131] = 4496;
        values[137] = 5426;
        values[141] = 5565;
        values[145] = 6096;
        values[147] = 5194;
        values[148] = 3568;
        values[149] = 4434;
        values[150] = 6352;
        values[153] = 2212;
        values[154] = 2279;
        values[155] = 4958;
        values[158] = 2346;
        values[159] = 4264;
        values[160] = 6029;
        values[161] = 4920;
        values[164] = 3941;
        values[166] = 3800;
        values[167] = 4483;
        values[175] = 5418;
        values[176] = 5864;
        values[178] = 5760;
        values[179] = 3544;
        values[181] = 5616;
        values[189] = 6118;
        values[192] = 4786;
        values[193] = 4947;
        values[195] = 3672;
        values[196] = 3555;
        values[197] = 3738;
        values[201] = 6312;
        values[203] = 4266;
        values[205] = 5333;
        values[216] = 5656;
        values[220] = 4715;
        values[222] = 3776;
        values[224] = 4090;
        values[225] = 1944;
        values[231] = 4961;
        values[234] = 6122;
        values[236] = 4554;
        values[247] = 6328;
        values[248] = 4136;
        values[252] = 6261;
        values[254] = 4704;
        values[257] = 4019;
        values[259] = 4262;
        values[262] = 2413;
        values[263] = 6290;
        values[265] = 5101;
        values[266] = 5130;
        values[268] = 6339;
        values[269] = 5797;
        values[272] = 3992;
        values[273] = 4490;
        values[279] = 5179;
        values[285] = 5152;
        values[287] = 3802;
        values[288] = 3440;
        values[289] = 5643;
        values[290] = 4322;
        values[291] = 6080;
        values[292] = 3801;
        values[293] = 3904;
        values[306] = 5992;
        values[307] = 4405;
        values[309] = 5594;
        values[310] = 3566;
        values[312] = 1810;
        values[313] = 2078;
        values[315] = 3477;
        values[318] = 3760;
        values[319] = 3798;
        values[320] = 4600;
        // At 1676 this is the smallest value stored, and 6354 at index 335 is the largest. Because
        // every explicit value is positive and far below the short maximum of 32767, a zero read
        // from the table can only come from an index this method never set.
        values[321] = 1676;
        values[323] = 6353;
        values[332] = 5296;
        values[333] = 4173;
        values[335] = 6354;
        values[338] = 4265;
        values[339] = 4726;
        values[341] = 6121;
        values[342] = 4954;
        values[348] = 5848;
        values[350] = 5657;
        values[352] = 4258;
        values[355] = 3570;
        values[358] = 4729;
        values[360] = 4456;
        values[361] = 5946;
        values[363] = 5650;
        values[365] = 4472;
        values[367] = 4898;
        values[371] = 5190;
        values[374] = 4224;
        values[375] = 5886;
        values[376] = 5882;
        values[378] = 5424;
        values[382] = 5482;
        values[384] = 5168;
        values[391] = 5888;
        values[393] = 5425;
        values[395] = 5186;
        values[398] = 2145;
        values[399] = 6120;
        values[406] = 5714;
        values[409] = 4497;
        values[410] = 4637;
        values[411] = 4033;
        values[413] = 5632;
        values[422] = 4960;
        values[423] = 5528;
        values[431] = 5826;
        values[438] = 4869;
        values[440] = 5018;
        values[441] = 3528;
        values[445] = 3787;
        values[446] = 5654;
        values[449] = 5250;
        values[452] = 4936;
        values[453] = 4032;
        // This is the highest index written. Indices 455 through 8191, well over nine tenths of
        // the array, stay zero.
        values[454] = 5658;
        // A freshly allocated array is returned, and the field initializer above is the only place
        // it is stored.
        return values;
    }
}
