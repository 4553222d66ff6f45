/*
 * Holds twelve integer counters. Sum adds all twelve, and diffTurns returns a new Turns holding
 * each field of orgin minus the same field of now.
 */
package com.lorbebex.turn;

public class Turns {
	
	public int   All; 
	public int 	ManAll;
	public int 	WomanAll;
	public int 	SAll;
	public int 	MAll;
	public int 	JAll;
	
	public int 	ManS;
	public int 	ManM;
	public int 	ManJ;
	
	public int 	WomanS;
	public int 	WomanM;
	public int 	WomanJ;
	
	
	public int Sum() {
		return All + ManAll + WomanAll + SAll + MAll + JAll + ManS + ManM +  ManJ + WomanS + WomanM +  WomanJ;
	}
	/*
	 * 分差统计=原始统计-外部统计
	 * */
	public static  Turns diffTurns(Turns orgin, Turns now) {
		// Neither argument is modified, and a result field goes negative when now exceeds orgin;
		// for example orgin.All 10 and now.All 3 give cr.All 7.
		Turns cr = new Turns();

		cr.All = orgin.All - now.All;
		
		cr.ManAll = orgin.ManAll - now.ManAll;
		
		cr.WomanAll = orgin.WomanAll - now.WomanAll;
		
		cr.SAll = orgin.SAll -  now.SAll;
		
		cr.MAll = orgin.MAll -  now.MAll;
		
		cr.JAll = orgin.JAll -  now.JAll;
		
		
		
		cr.ManS = orgin.ManS - now.ManS;
		
		cr.ManM = orgin.ManM - now.ManM;
		
		cr.ManJ = orgin.ManJ  - now.ManJ;

		
		cr.WomanS = orgin.WomanS - now.WomanS;
		
		cr.WomanM = orgin.WomanM - now.WomanM;
		
		cr.WomanJ = orgin.WomanJ - now.WomanJ;

		return cr;
	}
}
