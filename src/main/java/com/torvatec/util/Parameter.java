package com.torvatec.util;

/**
 * It holds the entered parameters.
 */
public class Parameter {
	/**
	 * Each array is indexed by group k, with nGroup taken from the dialog.
	 */
	public int [] ns, nr;
	public float [] ds, dr;
	public float [] xso, zso, xro, zro;
	public int iunit;
	public float [][] shotX, shotZ, receiverX, receiverZ;
	public int [][] sID, rID; 
	public String fileName;
	public int nGroup;
	public int nShots;
	public BuilderDialog bd;

	public Parameter() {
	}

	/**
	 * Reads the parameters from the given dialog.
	 *
	 * @param bd The dialog holding the input data.
	 */
	public Parameter(BuilderDialog bd) {
		this.bd = bd;
		setParameter();
	}

	/******************************************************************************/

	private void setParameter() {
		//
		nGroup = bd.nGroup;
		iunit = bd.iunit;
		//
		ns = new int [nGroup];
		nr = new int [nGroup];
		ds = new float [nGroup];
		dr = new float [nGroup];
		xso = new float [nGroup];
		zso = new float [nGroup];
		xro = new float [nGroup];
		zro = new float [nGroup];
		//
		shotX = new float [nGroup][];
		shotZ = new float [nGroup][];
		receiverX = new float [nGroup][];
		receiverZ = new float [nGroup][];
		sID = new int [nGroup][];
		rID = new int [nGroup][];
		//
		fileName = bd.outputFileName;
		//
		InputData data;
		int ns0, nr0;
		nShots = 0;
		// Reads one InputData per group, so bd.inputData must hold at least nGroup entries. nShots
		// totals the shot counts of all groups.
		for (int k=0; k<nGroup; k++) {
			data = (InputData) bd.inputData.elementAt(k);
			//
			ns0 = data.ns;
			ns[k] = ns0;
			nShots += ns0;
			//
			ds[k] = data.ds;
			dr[k] = data.dr;
			xso[k] = data.xso;
			zso[k] = data.zso;
			xro[k] = data.xro;
			zro[k] = data.zro;
			//
			shotX[k] = new float [ns0];
			shotZ[k] = new float [ns0];
			sID[k] = new int [ns0];
			for (int i=0; i<ns0; i++) {
				// Shots are evenly spaced: xso 10 and ds 5 give 10, 15, 20.
				shotX[k][i] = i * data.ds + data.xso;
				shotZ[k][i] = data.zso;
			}
			setShotsID(k, ns0, data);
			//
			nr0 = data.nr;
			nr[k] = nr0;
			receiverX[k] = new float [nr0];
			receiverZ[k] = new float [nr0];
			rID[k] = new int [nr0];
			for (int i=0; i<nr0; i++) {
				receiverX[k][i] = i * data.dr + data.xro;
				receiverZ[k][i] = data.zro;
				// Receiver IDs run consecutively from firstReceiverID.
				rID[k][i] = data.firstReceiverID + i;
			}
		}
	}

	/******************************************************************************/

	private void setShotsID(int k, int count, InputData data) {
		// Parses the comma separated shot IDs; stops at the first unparsable entry.
		String shotIDs = data.shotID.trim();
		// The appended comma ends the last entry. Entries are trimmed, so "5, 6" gives 5 and 6.
		// IDs left unparsed, or missing because fewer than count were given, stay 0. Extra
		// entries are ignored.
		shotIDs = shotIDs + ",";
		int i1=0, i2=0, value;
		try {
			for (int i=0; i<count; i++) {
				i2 = shotIDs.indexOf(',', i1);
				String shotID = shotIDs.substring(i1, i2).trim();
				value = Integer.parseInt(shotID);
				sID[k][i] = value;
				i1 = i2 + 1;
			}
		}
		catch (Exception e) {
		}
	}

	/******************************************************************************/

}
