/*
 * Builds fixed color tables for plot color bars, choosing one of eight palettes (codes 0 to 7) by
 * an integer code held in the object. The code is set by a constructor (default 2) or replaced by
 * the one-argument getColorData, which then calls the no-argument version, so the new code also
 * applies to later calls. Each call allocates a new array, stores it in _colors and returns that
 * same reference. A code outside 0 to 7 leaves _colors as it was, so the caller gets the previous
 * table, or null if none was built yet.
 */
package com.torvatec.gui.plot;

import java.awt.Color;

/**
 * Holds a palette code and the table most recently built for it. Instances are mutable, because
 * getColorData(int) rewrites the code, so sharing one instance between plots means each plot sees
 * the others' palette choice.
 */
public class ColorBarData {
	
	/**
	 * Palette code that picks a branch in getColorData(); only 0 to 7 produce a table, and no
	 * range check is made when it is set.
	 */
	private int type;
	/**
	 * Last table built by getColorData(); it stays null until a call with a code from 0 to 7, and
	 * it is handed out directly rather than copied.
	 */
	private Color[] _colors;
	
	/**
	 * Defaults to palette 2, the dark-blue to yellow to orange to magenta table.
	 */
	public ColorBarData(){
		type=2;
	}
	
	/**
	 * Stores the code as given; an out-of-range value surfaces only later, as a null or stale
	 * result from getColorData().
	 */
	public ColorBarData(int _type){
		type=_type;
	}
	
	/**
	 * Sets the code first and then delegates, so the new code persists. Calling getColorData(5)
	 * and then getColorData() returns the palette-5 table both times.
	 */
	public Color[] getColorData(int _type){
		type=_type;
		return getColorData();
	}
	
	/**
	 * Rebuilds the selected table on every call instead of reusing _colors, so each caller gets a
	 * fresh array. Editing one returned array therefore changes neither the stored palette nor
	 * later results, although it does change _colors until the next call. Table lengths differ by
	 * palette, so callers must map values to indices using the returned length rather than a fixed
	 * size.
	 */
	public Color[] getColorData(){
		// Palette 0 runs from magenta through blue, cyan, green and yellow to pure red, with 8-bit
		// integer components in the range 0 to 255.
		if(type==0){
			_colors=new Color[]{			
				new Color(255,10,255),new Color(244,9,255),new Color(233,9,255),
				new Color(223,8,255),new Color(201,7,255),new Color(191,7,255),
				new Color(180,7,255),new Color(170,6,255),new Color(159,6,255),
				new Color(148,5,255),new Color(127,5,255),new Color(116,4,255),
				new Color(106,4,255),new Color(85,3,255),new Color(63,2,255),
				new Color(31,1,255),new Color(10,0,255),new Color(0,7,254),
				new Color(0,28,255),new Color(0,42,255),new Color(0,56,255),
				new Color(0,77,255),new Color(0,92,255),new Color(0,106,255),
				new Color(0,113,255),new Color(0,127,255),new Color(0,134,255),
				new Color(0,141,255),new Color(0,148,255),new Color(0,155,255),
				new Color(0,162,255),new Color(0,177,255),new Color(0,184,255),
				new Color(0,191,255),new Color(0,198,255),new Color(0,205,255),
				new Color(0,212,255),new Color(0,219,255),new Color(0,233,255),
				new Color(0,240,255),new Color(0,247,254),new Color(0,255,255),
				new Color(0,255,244),new Color(0,255,233),new Color(0,255,212),
				new Color(0,255,201),new Color(0,255,191),new Color(0,255,180),
				new Color(0,255,170),new Color(0,255,159),new Color(0,255,148),
				new Color(0,255,127),new Color(0,255,116),new Color(0,255,106),
				new Color(0,255,85),new Color(0,255,53),new Color(0,255,31),
				new Color(0,255,10),new Color(0,255,0),new Color(63,255,0),
				new Color(106,255,0),new Color(127,255,0),new Color(148,255,0),
				new Color(170,255,0),new Color(212,255,0),new Color(233,255,0),
				new Color(255,255,0),new Color(255,243,0),new Color(255,232,0),
				new Color(254,221,0),new Color(255,199,0),new Color(255,188,0),
				new Color(255,177,0),new Color(255,166,0),new Color(255,155,0),
				new Color(255,144,0),new Color(255,133,0),new Color(255,110,0),
				new Color(255,99,0),new Color(255,88,0),new Color(255,77,0),
				new Color(255,66,0),new Color(255,55,0),new Color(254,33,0),
				new Color(255,22,0),new Color(255,11,0),new Color(255,0,0)
			};
		}else if(type==1){
			// Palette 1 is a short nine-step table of discrete hues built from the AWT named
			// constants. darker() derives a new dimmer color from blue and green rather than
			// changing the shared constants, and with so few steps each entry covers a wide value
			// band.
			_colors=new Color[]{
				Color.blue.darker(),Color.blue,Color.cyan,
				Color.green.darker(),Color.orange,Color.yellow,
				Color.pink,Color.magenta,Color.red
			};
		}else if(type==2){
			// Palette 2 uses float components, which must lie between 0.0 and 1.0 or the Color
			// constructor throws. It runs from dark blue up to pure blue, through teal and green
			// to pure yellow, then through orange and red, and ends at magenta.
			_colors=new Color[]{
					new Color(0.015457389f,0.0f,0.4117647f),new Color(0.035965513f,0.030716412f,0.5097887f),
					new Color(0.07173266f,0.061432824f,0.60784316f),new Color(0.09225605f,0.092149235f,0.7058824f),
					new Color(0.12802319f,0.12286565f,0.8039216f),new Color(0.16379035f,0.15358205f,0.90194553f),
					new Color(0.18431373f,0.18431373f,1.0f),new Color(0.21567102f,0.30652323f,0.89541465f),
					new Color(0.24705882f,0.428748f,0.79084456f),new Color(0.26272985f,0.4898604f,0.7385519f),
					new Color(0.2784314f,0.55097276f,0.6862745f),new Color(0.2941024f,0.61208516f,0.6339818f),
					new Color(0.30980393f,0.6731975f,0.5816892f),new Color(0.3254902f,0.7343099f,0.5294118f),
					new Color(0.34116122f,0.7954223f,0.4771191f),new Color(0.35686275f,0.85653466f,0.42482644f),
					new Color(0.37254903f,0.91764706f,0.37254903f),new Color(0.42482644f,0.9244984f,0.3414969f),
					new Color(0.4771191f,0.9313649f,0.3104448f),new Color(0.5294118f,0.93823147f,0.27940795f),
					new Color(0.5816892f,0.94509804f,0.24835584f),new Color(0.6339818f,0.95194936f,0.217319f),
					new Color(0.6862745f,0.9588159f,0.18626688f),new Color(0.7385519f,0.96568245f,0.15521477f),
					new Color(0.79084456f,0.972549f,0.12417792f),new Color(0.84313726f,0.97940034f,0.09312581f),
					new Color(0.89541465f,0.98626685f,0.06208896f),new Color(0.94770736f,0.9931334f,0.03103685f),
					new Color(1.0f,1.0f,0.0f),new Color(0.9957885f,0.970016f,0.012603953f),
					new Color(0.9915923f,0.9400473f,0.025207905f),new Color(0.9873808f,0.9100786f,0.037811857f),
					new Color(0.9831846f,0.88010985f,0.05041581f),new Color(0.97898835f,0.8501259f,0.06301976f),
					new Color(0.97477686f,0.8201572f,0.07562371f),new Color(0.9705806f,0.79018843f,0.08822767f),
					new Color(0.96638435f,0.76021975f,0.10083162f),new Color(0.96217287f,0.730251f,0.11343557f),
					new Color(0.95797664f,0.700267f,0.12603952f),new Color(0.9537804f,0.67029834f,0.13864347f),
					new Color(0.9495689f,0.6403296f,0.15124743f),new Color(0.9453727f,0.61036086f,0.16385138f),
					new Color(0.9411765f,0.5803922f,0.1764706f),new Color(0.9444877f,0.53574425f,0.16289006f),
					new Color(0.9477989f,0.49109635f,0.14930953f),new Color(0.9511253f,0.44644848f,0.13574426f),
					new Color(0.957763f,0.35715267f,0.1085832f),new Color(0.9644007f,0.26787212f,0.0814374f),
					new Color(0.9710384f,0.17857634f,0.0542916f),new Color(0.97767603f,0.08928054f,0.0271458f),
					new Color(1.0f,0.003921569f,0.09803922f),new Color(1.0f,0.003921569f,0.16862746f),
					new Color(1.0f,0.007843138f,0.23529412f),new Color(1.0f,0.011764706f,0.3019608f),
					new Color(1.0f,0.011764706f,0.37254903f),new Color(1.0f,0.015686275f,0.4392157f),
					new Color(1.0f,0.019607844f,0.5058824f),new Color(1.0f,0.019607844f,0.57254905f),
					new Color(1.0f,0.023529412f,0.6431373f),new Color(1.0f,0.02745098f,0.70980394f),
					new Color(1.0f,0.02745098f,0.7764706f),new Color(1.0f,0.03137255f,0.84705883f),
					new Color(1.0f,0.03529412f,0.9137255f),new Color(1.0f,0.039215688f,1.0f)};
		}else if(type==3){
			// Palette 3 begins with the same entries as palette 2, from dark blue through yellow
			// to orange. It stops at a nearly pure red instead of continuing into the magenta
			// tail, so it is shorter than palette 2.
			_colors=new Color[]{
					new Color(0.015457389f,0.0f,0.4117647f),new Color(0.035965513f,0.030716412f,0.5097887f),
					new Color(0.07173266f,0.061432824f,0.60784316f),new Color(0.09225605f,0.092149235f,0.7058824f),
					new Color(0.12802319f,0.12286565f,0.8039216f),new Color(0.16379035f,0.15358205f,0.90194553f),
					new Color(0.18431373f,0.18431373f,1.0f),new Color(0.21567102f,0.30652323f,0.89541465f),
					new Color(0.24705882f,0.428748f,0.79084456f),new Color(0.26272985f,0.4898604f,0.7385519f),
					new Color(0.2784314f,0.55097276f,0.6862745f),new Color(0.2941024f,0.61208516f,0.6339818f),
					new Color(0.30980393f,0.6731975f,0.5816892f),new Color(0.3254902f,0.7343099f,0.5294118f),
					new Color(0.34116122f,0.7954223f,0.4771191f),new Color(0.35686275f,0.85653466f,0.42482644f),
					new Color(0.37254903f,0.91764706f,0.37254903f),new Color(0.42482644f,0.9244984f,0.3414969f),
					new Color(0.4771191f,0.9313649f,0.3104448f),new Color(0.5294118f,0.93823147f,0.27940795f),
					new Color(0.5816892f,0.94509804f,0.24835584f),new Color(0.6339818f,0.95194936f,0.217319f),
					new Color(0.6862745f,0.9588159f,0.18626688f),new Color(0.7385519f,0.96568245f,0.15521477f),
					new Color(0.79084456f,0.972549f,0.12417792f),new Color(0.84313726f,0.97940034f,0.09312581f),
					new Color(0.89541465f,0.98626685f,0.06208896f),new Color(0.94770736f,0.9931334f,0.03103685f),
					new Color(1.0f,1.0f,0.0f),new Color(0.9957885f,0.970016f,0.012603953f),
					new Color(0.9915923f,0.9400473f,0.025207905f),new Color(0.9873808f,0.9100786f,0.037811857f),
					new Color(0.9831846f,0.88010985f,0.05041581f),new Color(0.97898835f,0.8501259f,0.06301976f),
					new Color(0.97477686f,0.8201572f,0.07562371f),new Color(0.9705806f,0.79018843f,0.08822767f),
					new Color(0.96638435f,0.76021975f,0.10083162f),new Color(0.96217287f,0.730251f,0.11343557f),
					new Color(0.95797664f,0.700267f,0.12603952f),new Color(0.9537804f,0.67029834f,0.13864347f),
					new Color(0.9495689f,0.6403296f,0.15124743f),new Color(0.9453727f,0.61036086f,0.16385138f),
					new Color(0.9411765f,0.5803922f,0.1764706f),new Color(0.9444877f,0.53574425f,0.16289006f),
					new Color(0.9477989f,0.49109635f,0.14930953f),new Color(0.9511253f,0.44644848f,0.13574426f),
					new Color(0.957763f,0.35715267f,0.1085832f),new Color(0.9644007f,0.26787212f,0.0814374f),
					new Color(0.9710384f,0.17857634f,0.0542916f),new Color(0.97767603f,0.08928054f,0.0271458f),
					new Color(1.0f,0.003921569f,0.007843138f)};
		}else if(type==4){
			// Palette 4 cycles through several hues: pale pink to pure blue, green, an
			// orange-yellow at (255,200,0), cyan, magenta, yellow, and finally pure red. The steps
			// within each segment are roughly even. Because hues repeat (for example yellow and
			// red), neighbouring values stay distinct, but widely separated values can share
			// similar colors.
			_colors=new Color[]{
				new Color(255,175,175),
				new Color(238,163,180),
				new Color(221,151,185),
				new Color(204,140,191),
				new Color(187,128,196),
				new Color(170,116,201),
				new Color(153,105,207),
				new Color(136,93,212),
				new Color(119,81,217),
				new Color(102,70,223),
				new Color(85,58,228),
				new Color(68,46,233),
				new Color(51,35,239),
				new Color(34,23,244),
				new Color(17,11,249),
				new Color(0,0,255),
				new Color(0,17,238),
				new Color(0,34,221),
				new Color(0,51,204),
				new Color(0,68,187),
				new Color(0,85,170),
				new Color(0,102,153),
				new Color(0,119,136),
				new Color(0,136,119),
				new Color(0,153,102),
				new Color(0,170,85),
				new Color(0,187,68),
				new Color(0,204,51),
				new Color(0,221,34),
				new Color(0,238,17),
				new Color(0,255,0),
				new Color(17,251,0),
				new Color(34,247,0),
				new Color(51,244,0),
				new Color(68,240,0),
				new Color(85,236,0),
				new Color(102,233,0),
				new Color(119,229,0),
				new Color(136,225,0),
				new Color(153,222,0),
				new Color(170,218,0),
				new Color(187,214,0),
				new Color(204,211,0),
				new Color(221,207,0),
				new Color(238,203,0),
				new Color(255,200,0),
				new Color(238,203,17),
				new Color(221,207,34),
				new Color(204,211,51),
				new Color(187,214,68),
				new Color(170,218,85),
				new Color(153,222,102),
				new Color(136,225,119),
				new Color(119,229,136),
				new Color(102,233,153),
				new Color(85,236,170),
				new Color(68,240,187),
				new Color(51,244,204),
				new Color(34,247,221),
				new Color(17,251,238),
				new Color(0,255,255),
				new Color(17,238,255),
				new Color(34,221,255),
				new Color(51,204,255),
				new Color(68,187,255),
				new Color(85,170,255),
				new Color(102,153,255),
				new Color(119,136,255),
				new Color(136,119,255),
				new Color(153,102,255),
				new Color(170,85,255),
				new Color(187,68,255),
				new Color(204,51,255),
				new Color(221,34,255),
				new Color(238,17,255),
				new Color(255,0,255),
				new Color(255,17,238),
				new Color(255,34,221),
				new Color(255,51,204),
				new Color(255,68,187),
				new Color(255,85,170),
				new Color(255,102,153),
				new Color(255,119,136),
				new Color(255,136,119),
				new Color(255,153,102),
				new Color(255,170,85),
				new Color(255,187,68),
				new Color(255,204,51),
				new Color(255,221,34),
				new Color(255,238,17),
				new Color(255,255,0),
				new Color(255,246,0),
				new Color(255,237,0),
				new Color(255,228,0),
				new Color(254,219,0),
				new Color(255,211,0),
				new Color(255,202,0),
				new Color(255,193,0),
				new Color(255,184,0),
				new Color(255,175,0),
				new Color(255,167,0),
				new Color(254,158,0),
				new Color(255,149,0),
				new Color(255,140,0),
				new Color(255,131,0),
				new Color(255,123,0),
				new Color(255,114,0),
				new Color(255,105,0),
				new Color(254,96,0),
				new Color(255,87,0),
				new Color(255,79,0),
				new Color(255,70,0),
				new Color(255,61,0),
				new Color(255,52,0),
				new Color(255,43,0),
				new Color(254,35 ,0),
				new Color(255,26,0),
				new Color(255,17,0),
				new Color(255,8,0),
				new Color(255,0,0)
			};
		}else if(type==5){
			// Palette 5 is a diverging scale: pure blue lightens in steps of about 4 to pure white
			// at the middle entry, then darkens toward pure red. It suits data centred on a
			// neutral value, which lands on the white midpoint only if that value maps to the
			// middle index.
			_colors=new Color[]{
				new Color(0,0,255),
				new Color(4,4,255),
				new Color(8,8,255),
				new Color(12,12,255),
				new Color(17,17,255),
				new Color(21,21,255),
				new Color(25,25,255),
				new Color(29,29,255),
				new Color(34,34,255),
				new Color(38,38,255),
				new Color(42,42,255),
				new Color(46,46,255),
				new Color(51,51,255),
				new Color(55,55,255),
				new Color(59,59,255),
				new Color(63,63,255),
				new Color(68,68,255),
				new Color(72,72,255),
				new Color(76,76,255),
				new Color(80,80,255),
				new Color(85,85,255),
				new Color(89,89,255),
				new Color(93,93,255),
				new Color(97,97,255),
				new Color(102,102,255),
				new Color(106,106,255),
				new Color(110,110,255),
				new Color(114,114,255),
				new Color(119,119,255),
				new Color(123,123,255),
				new Color(127,127,255),
				new Color(131,131,255),
				new Color(136,136,255),
				new Color(140,140,255),
				new Color(144,144,255),
				new Color(148,148,255),
				new Color(153,153,255),
				new Color(157,157,255),
				new Color(161,161,255),
				new Color(165,165,255),
				new Color(170,170,255),
				new Color(174,174,255),
				new Color(178,178,255),
				new Color(182,182,255),
				new Color(187,187,255),
				new Color(191,191,255),
				new Color(195,195,255),
				new Color(199,199,255),
				new Color(204,204,255),
				new Color(208,208,255),
				new Color(212,212,255),
				new Color(216,216,255),
				new Color(221,221,255),
				new Color(225,225,255),
				new Color(229,229,255),
				new Color(233,233,255),
				new Color(238,238,255),
				new Color(242,242,255),
				new Color(246,246,255),
				new Color(250,250,255),
				new Color(255,255,255),
				new Color(255,250,250),
				new Color(255,246,246),
				new Color(254,242,242),
				new Color(255,237,237),
				new Color(255,233,233),
				new Color(255,229,229),
				new Color(255,224,224),
				new Color(255,220,220),
				new Color(255,216,216),
				new Color(255,211,211),
				new Color(255,207,207),
				new Color(255,203,203),
				new Color(255,198,198),
				new Color(255,194,194),
				new Color(255,190,190),
				new Color(255,185,185),
				new Color(255,181,181),
				new Color(255,177,177),
				new Color(255,172,172),
				new Color(255,168,168),
				new Color(255,164,164),
				new Color(255,159,159),
				new Color(255,155,155),
				new Color(255,151,151),
				new Color(255,146,146),
				new Color(255,142,142),
				new Color(255,138,138),
				new Color(255,133,133),
				new Color(255,129,129),
				new Color(255,125,125),
				new Color(255,121,121),
				new Color(255,116,116),
				new Color(255,112,112),
				new Color(255,108,108),
				new Color(255,103,103),
				new Color(255,99,99),
				new Color(255,95,95),
				new Color(255,90,90),
				new Color(255,86,86),
				new Color(255,82,82),
				new Color(255,77,77),
				new Color(255,73,73),
				new Color(255,69,69),
				new Color(255,64,64),
				new Color(255,60,60),
				new Color(255,56,56),
				new Color(255,51,51),
				new Color(255,47,47),
				new Color(255,43,43),
				new Color(255,38,38),
				new Color(255,34,34),
				new Color(255,30,30),
				new Color(255,25,25),
				new Color(255,21,21),
				new Color(255,17,17),
				new Color(254,12,12),
				new Color(255,8,8),
				new Color(255,4,4),
				new Color(255,0,0)
			};
		}else if(type==6){
			// Palette 6 steps each component in sixteenths (0.0625), starting from dark blue at
			// 0.5625. It rises to full blue, then moves through cyan, yellow and red, and ends at
			// half-intensity dark red, giving 64 entries at 16 per leg after the first.
			_colors=new Color[]{
				new Color(0.000f,0.000f,0.5625f),new Color(0.000f,0.000f,0.6250f),     new Color(0.000f,0.000f,0.6875f),new Color(0.000f,0.00f,0.7500f),              
				new Color(0.000f,0.000f,0.8125f),new Color(0.000f,0.000f,0.8750f),new Color(0.000f,0.000f,0.9375f),new Color(0.000f,0.000f,1.000f),
				new Color(0.000f,0.0625f,1.000f),new Color(0.000f,0.1250f ,1.000f),new Color(0.000f,0.1875f,1.000f),new Color(0.000f,0.2500f,1.000f),  
				new Color(0.000f,0.3125f,1.000f),new Color(0.000f,0.3750f,1.000f),new Color(0.000f,0.4375f,1.000f),new Color(0.000f,0.5000f,1.000f),  
				new Color(0.000f,0.5625f,1.000f),new Color(0.000f,0.6250f,1.000f),new Color(0.000f,0.6875f,1.000f),new Color(0.000f,0.7500f,1.000f),  
				new Color(0.000f,0.8125f,1.000f),new Color(0.000f,0.8750f,1.000f),new Color(0.000f,0.9375f,1.000f),new Color(0.000f,1.0000f,1.000f),  
				new Color(0.0625f,1.000f,0.9375f),new Color(0.1250f,1.0000f,0.8750f),new Color(0.1875f,1.0000f,0.8125f),new Color(0.2500f,1.0000f,0.7500f),  
				new Color(0.3125f,1.0000f,0.6875f),new Color(0.3750f,1.0000f,0.6250f),new Color(0.4375f,1.0000f,0.5625f),new Color(0.5000f,1.000f,0.5000f),
				new Color(0.5625f,1.000f,0.4375f),new Color(0.6250f,1.000f,0.3750f),new Color(0.6875f,1.0000f,0.3125f),new Color(0.7500f,1.0000f,0.2500f),  
				new Color(0.8125f,1.0000f,0.1875f),new Color(0.8750f,1.0000f,0.1250f),new Color(0.9375f,1.0000f,0.0625f),new Color(1.000f,1.0000f,0.0000f),
				new Color(1.000f,0.9375f,0.000f),new Color(1.000f,0.8750f,0.000f),new Color(1.000f,0.8125f,0.000f),new Color(1.000f,0.7500f,0.000f),
				new Color(1.000f,0.6875f,0.000f),new Color(1.000f,0.6250f,0.000f),new Color(1.000f,0.5625f,0.000f),new Color(1.000f,0.5000f,0.000f),    
				new Color(1.000f,0.4375f,0.000f),new Color(1.000f,0.3750f,0.000f),new Color(1.000f,0.3125f,0.000f),new Color(1.000f,0.2500f,0.000f),    
				new Color(1.000f,0.1875f,0.000f),new Color(1.000f,0.1250f,0.000f),new Color(1.000f,0.0625f,0.000f),new Color(1.000f,0.0000f,0.000f),
				new Color(0.9375f,0.000f,0.000f),new Color(0.8750f,0.000f,0.000f),new Color(0.8125f,0.000f,0.000f),new Color(0.7500f,0.000f,0.000f),    
				new Color(0.6875f,0.000f,0.000f),new Color(0.6250f,0.000f,0.000f),new Color(0.5625f,0.000f,0.000f),new Color(0.5000f,0.000f,0.000f)
			};
		}else if(type==7){
			// grayscale ramp, stored from white down to black
			int size=50;
			// A computed table of 50 levels; the array is sized first so entries can be written
			// from the back.
			_colors=new Color[size];
			for(int i=0;i<size;i++){
				// Dividing by size-1 rather than size makes the last index reach exactly 1.0, so
				// the lightest entry is full white (255) and not 250.
				float ratio=(float)i/(float)(size-1);
				// The cast truncates instead of rounding: for i=1, the ratio is 1/49, about
				// 0.0204, and times 255 that gives about 5.2, which becomes 5.
				int rgb=(int)(ratio*255.0f);
				// Writing at size-1-i reverses the ramp. For i=0 the value is 0 and goes to index
				// 49; for i=49 the value is 255 and goes to index 0.
				_colors[size-1-i]=new Color(rgb,rgb,rgb);			
			}					
		}
		// Returns the field itself, so an unrecognized code yields whatever an earlier call left
		// there, or null on an instance that never built a table.
		return _colors;		
	}

}
