/*
 * Gathers seismic data files from folders, reads cable, file, sail and source numbers out of their
 * names, sorts them, and checks that the file sets agree before they are processed. Each file
 * becomes a FileNameMsg. Its type byte is the shared flag: parse failures, missing partners,
 * repeats and zero file numbers set it to 1. The check methods write flagged names to a log
 * derived from a given file name, then either stop or, once the user agrees, drop the flagged
 * entries from the caller's lists in place. Matching and repeat checks only work on lists already
 * sorted by setFileNameMassage, because they look at neighbours and runs. Progress goes to the
 * status bar in about a hundred steps and is reset to zero afterwards.
 */
package com.torvatec.segd;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Holds the dialog that parents every message box shown here and the status bar that receives
 * progress fractions between 0 and 1.
 */
public class FreeCableRotationUtil {

	private JDialog parent;
	private StatusBar statusBar;

	/**
	 * One entry per file found on disk; fileName is the full path and name its last path
	 * component, filled in during parsing.
	 */
	class FileNameMsg {
		String fileName;
		String name;

		/**
		 * -1 marks a number that has not been parsed from the name; P1/90-style parsing sets only
		 * file_number (and sail_number), so cable_number and source_number stay -1 there.
		 */
		int cable_number = -1;
		int file_number = -1;
		int sail_number = -1;
		int source_number = -1;

		// 0 = no error, non-zero = bad or excluded file
		byte type = 0;
	}

	public FreeCableRotationUtil(JDialog parent, StatusBar statusBar) {
		this.parent = parent;
		this.statusBar = statusBar;
	}

	/**
	 * Counts flagged entries in the three lists, logs them through saveBadNameFiles and asks the
	 * user whether to go on without them. Cancel returns false and leaves the lists and flags
	 * untouched; OK removes every flagged entry from its list. Returns true when nothing was
	 * flagged or after the removal.
	 */
	boolean checkSegdTiltP190Files(ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList, ArrayList<FileNameMsg> p190List,
			String fileName) {
		int sizeS = segdList.size();
		int sizeT = tiltList.size();
		int sizeP = p190List.size();
		int size2 = sizeS + sizeT + sizeP;
		// Progress is pushed once every nstep items, so the bar moves about a hundred times: 250
		// entries give nstep 3. The +1 keeps nstep at least 1 when there are fewer than 100
		// entries.
		int nstep = (size2) / 100 + 1;
		int istep = 0;

		int n1 = 0;
		int n2 = 0;
		int n3 = 0;
		for (int i = 0; i < segdList.size(); i++) {
			if (istep >= nstep) {
				// The fraction runs over all three lists together, so the tilt and P1/90 loops add
				// the sizes of the lists before them.
				statusBar.setProgressValue((float) (i + 1) / size2);
				istep = 0;
			}
			istep++;
			FileNameMsg m = segdList.get(i);
			if (m.type != 0)
				n1++;
		}
		for (int i = 0; i < tiltList.size(); i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1 + sizeS) / size2);
				istep = 0;
			}
			istep++;
			FileNameMsg m = tiltList.get(i);
			if (m.type != 0)
				n2++;
		}
		for (int i = 0; i < p190List.size(); i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1 + sizeS + sizeT)
						/ size2);
				istep = 0;
			}
			istep++;
			FileNameMsg m = p190List.get(i);
			if (m.type != 0)
				n3++;
		}
		statusBar.setProgressValue(0);
		if (n1 > 0 || n2 > 0 || n3 > 0) {
			saveBadNameFiles(fileName, segdList, tiltList, p190List, n1, n2, n3);
			String err = "The file name is not valid:";
			if (n1 > 0)
				err += "\n    The number of  bad name SEGD files = " + n1
						+ " / " + segdList.size();
			if (n2 > 0)
				err += "\n    The number of  bad name Tilt files = " + n2
						+ " / " + tiltList.size();
			if (n3 > 0)
				err += "\n    The number of  bad name P1/90 files = " + n3
						+ " / " + p190List.size();
			err += "\n\nIgnore the bad name files?\n ";
			int reply = JOptionPane.showConfirmDialog(parent, err, "Confirm",
					JOptionPane.OK_CANCEL_OPTION);
			// Any answer but OK, including closing the dialog, aborts with the flagged entries
			// still in place.
			if (reply != JOptionPane.OK_OPTION)
				return false;
			// Sizes are recomputed so the removal pass counts only lists that hold flagged
			// entries; size0 is the offset before the tilt list and size1 before the P1/90 list.
			// With 40 bad-bearing SEGD, clean tilt and 30 P1/90 entries, size2 is 70 and the P1/90
			// part starts at 40.
			int size0 = 0;
			int size1 = 0;
			size2 = 0;
			if (n1 > 0)
				size0 += sizeS;
			if (n1 > 0)
				size1 += sizeS;
			if (n2 > 0)
				size1 += sizeT;
			if (n1 > 0)
				size2 += sizeS;
			if (n2 > 0)
				size2 += sizeT;
			if (n3 > 0)
				size2 += sizeP;
			nstep = (size2) / 100 + 1;
			istep = 0;
			if (n1 > 0) {
				// Walking from the end means removing index i never shifts an entry that is still
				// to be visited.
				for (int i = segdList.size() - 1; i >= 0; i--) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (sizeS - i)
								/ size2);
						istep = 0;
					}
					istep++;
					FileNameMsg m = segdList.get(i);
					if (m.type != 0)
						segdList.remove(i);
				}
			}
			if (n2 > 0) {
				for (int i = tiltList.size() - 1; i >= 0; i--) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (sizeT - i + size0)
								/ size2);
						istep = 0;
					}
					istep++;
					FileNameMsg m = tiltList.get(i);
					if (m.type != 0)
						tiltList.remove(i);
				}
			}
			if (n3 > 0) {
				for (int i = p190List.size() - 1; i >= 0; i--) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (sizeP - i + size1)
								/ size2);
						istep = 0;
					}
					istep++;
					FileNameMsg m = p190List.get(i);
					if (m.type != 0)
						p190List.remove(i);
				}
			}
		}
		statusBar.setProgressValue(0);
		return true;
	}

	/**
	 * Flags SEGD entries that have no tilt entry with the same file, source and cable number, and
	 * the reverse, then asks whether to drop the unmatched ones. Both lists must be non-empty and
	 * sorted by file number, as checkFileMatch requires.
	 */
	boolean checkSegdTiltFiles(ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList, String fileName) {
		int n1 = checkFileMatch(segdList, tiltList);
		// Checked in both directions, because a file can lack a partner on either side.
		int n2 = checkFileMatch(tiltList, segdList);
		// Called before the count test so a no-match log left by an earlier run is deleted even
		// when every file matches.
		saveNoMatchFiles(fileName, segdList, tiltList, n1, n2, 1);
		if (n1 > 0 || n2 > 0) {
			String err = "The file does not have matched file:";
			if (n1 > 0)
				err += "\n    The number of  no matched SEGD files = " + n1
						+ " / " + segdList.size();
			if (n2 > 0)
				err += "\n    The number of  no matched Tilt files = " + n2
						+ " / " + tiltList.size();
			err += "\n\nIgnore no matched files?\n ";
			int reply = JOptionPane.showConfirmDialog(parent, err, "Confirm",
					JOptionPane.OK_CANCEL_OPTION);
			if (reply != JOptionPane.OK_OPTION)
				return false;
			int sizeS = segdList.size();
			int sizeT = tiltList.size();
			int size1 = 0;
			int size2 = 0;
			if (n1 > 0)
				size1 += sizeS;
			if (n1 > 0)
				size2 += sizeS;
			if (n2 > 0)
				size2 += sizeT;
			int nstep = (size2) / 100 + 1;
			int istep = 0;
			if (n1 > 0) {
				for (int i = segdList.size() - 1; i >= 0; i--) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (sizeS - i)
								/ size2);
						istep = 0;
					}
					istep++;
					FileNameMsg m = segdList.get(i);
					if (m.type != 0)
						segdList.remove(i);
				}
			}
			if (n2 > 0) {
				for (int i = tiltList.size() - 1; i >= 0; i--) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (sizeT - i + size1)
								/ size2);
						istep = 0;
					}
					istep++;
					FileNameMsg m = tiltList.get(i);
					if (m.type != 0)
						tiltList.remove(i);
				}
			}
		}
		statusBar.setProgressValue(0);
		return true;
	}

	/**
	 * Uses neighbour comparison, so each list must be sorted by file, source and cable number
	 * first. Unlike the other checks, any repeat is final: the log is written, a warning is shown
	 * and false is returned with nothing removed.
	 */
	boolean checkSegdTiltRepeatName(ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList, String fileName) {

		int n1 = checkFileRepeat(segdList);
		int n2 = checkFileRepeat(tiltList);
		saveNoMatchFiles(fileName, segdList, tiltList, n1, n2, 2);
		if (n1 > 0 || n2 > 0) {
			String err = "There are repeated files in different folder:";
			if (n1 > 0)
				err += "\n    The number of repeated SEGD files = " + n1 + " / "
						+ segdList.size();
			if (n2 > 0)
				err += "\n    The number of  repeated Tilt files = " + n2
						+ " / " + tiltList.size();
			JOptionPane
					.showMessageDialog(parent, err, "Warning",
							JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Final pairing check after filtering: the lists must have the same non-zero length, and the
	 * entries at each index must agree on file, cable and source number (sail number is not
	 * compared). Only the first differing pair is reported, by its 1-based sequence number.
	 */
	boolean checkSegdTiltFiles2(ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList) {
		// An empty SEGD list fails here even when the tilt list is empty too.
		if (segdList.size() != tiltList.size() || segdList.size() == 0) {
			String err = "The number of SEGD file and the number of Tilt file do not match.\n";
			JOptionPane.showMessageDialog(
					parent,
					err + "\n" + "SEGD files = " + segdList.size()
							+ "Tilt files = " + tiltList.size(),
					"Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		String err = null;
		FileNameMsg ms;
		FileNameMsg mt;
		int size = segdList.size();
		int nstep = size / 100 + 1;
		int istep = 0;
		for (int i = 0; i < segdList.size(); i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size);
				istep = 0;
			}
			istep++;
			ms = segdList.get(i);
			mt = tiltList.get(i);
			err = null;
			// Fields are tested in the order file, cable, source, and the loop stops at the first
			// difference, so err holds one message at most.
			if (mt.file_number != ms.file_number) {
				err = "Seq# = " + (i + 1) + ":\n"
						+ "The File Number does not match.\n"
						+ "SEGD files = " + ms.file_number + "\n"
						+ "Tilt files = " + mt.file_number;
				break;
			}
			if (mt.cable_number != ms.cable_number) {
				err = "Seq# = " + (i + 1) + ":\n"
						+ "The Cable Number does not match.\n"
						+ "SEGD files = " + ms.cable_number + "\n"
						+ "Tilt files = " + mt.cable_number;
				break;
			}
			if (mt.source_number != ms.source_number) {
				err = "Seq# = " + (i + 1) + ":\n"
						+ "The Source Number does not match.\n"
						+ "SEGD files = " + ms.source_number + "\n"
						+ "Tilt files = " + mt.source_number;
				break;
			}
		}
		if (err != null) {
			statusBar.setProgressValue(0);
			JOptionPane.showMessageDialog(parent, err, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		statusBar.setProgressValue(0);
		return true;
	}

	/**
	 * Marks entries of list1 that have no entry in list2 with the same file, source and cable
	 * number, and returns how many it marked. Entries flagged earlier are not counted unless they
	 * fail again here. list2 must be non-empty, since its first entry is read below, and grouped
	 * by file number.
	 */
	private int checkFileMatch(ArrayList<FileNameMsg> list1,
			ArrayList<FileNameMsg> list2) {

		FileNameMsg m;

		// file number -> index range in list2
		HashMap<Integer, int[]> map = new HashMap<Integer, int[]>();

		// build index ranges of list2 by file number
		m = list2.get(0);
		// Each run of equal file numbers in list2 maps to its inclusive index range; file numbers
		// 5, 5, 7 give {5: [0, 1], 7: [2, 2]}. A file number split into two runs keeps only its
		// later range.
		int index = 0;
		int ifile = m.file_number;
		int size1 = list2.size();
		int size2 = list1.size() + list2.size();
		int nstep = size2 / 100 + 1;
		int istep = 0;

		for (int i = 1; i < list2.size(); i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size2);
				istep = 0;
			}
			istep++;
			m = list2.get(i);
			if (ifile != m.file_number) {
				map.put(ifile, new int[] { index, i - 1 });
				index = i;
				ifile = m.file_number;
			}
		}

		// The loop records a run only when the number changes, so the final run is stored here.
		map.put(ifile, new int[] { index, list2.size() - 1 });

		// mark list1 entries without a match in list2

		int nerr = 0;
		boolean ok;
		FileNameMsg m1;
		FileNameMsg m2;
		int[] indexs = null;

		int size = list1.size();
		for (int i = 0; i < size; i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1 + size1) / size2);
				istep = 0;
			}
			istep++;

			ok = false;
			m1 = list1.get(i);
			// A file number absent from list2 skips the scan and leaves ok false, so the entry
			// counts as unmatched.
			if (map.containsKey(m1.file_number)) {
				indexs = map.get(m1.file_number);
				for (int j = indexs[0]; j <= indexs[1]; j++) {
					m2 = list2.get(j);
					if (m1.file_number == m2.file_number
							&& m1.source_number == m2.source_number
							&& m1.cable_number == m2.cable_number) {
						ok = true;
						break;
					}
				}
			}

			if (!ok) {
				m1.type = 1;
				nerr++;
			}
		}

		statusBar.setProgressValue(0);
		return nerr;

	}

	/**
	 * Flags both members of every adjacent pair with equal file, source and cable number, so a run
	 * of three equal entries flags all three. The count pass then counts every entry with type 1,
	 * including ones flagged before this call.
	 */
	private int checkFileRepeat(ArrayList<FileNameMsg> list) {
		FileNameMsg m1;
		FileNameMsg m2;

		int nerr = 0;
		int size = list.size();
		int size2 = 2 * size;
		int nstep = size2 / 100 + 1;
		int istep = 0;

		for (int i = 1; i < size; i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size2);
				istep = 0;
			}
			istep++;
			m1 = list.get(i - 1);
			m2 = list.get(i);
			if (m1.file_number == m2.file_number
					&& m1.source_number == m2.source_number
					&& m1.cable_number == m2.cable_number) {
				m1.type = 1;
				m2.type = 1;
			}
		}

		for (int i = 0; i < size; i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1 + size) / size2);
				istep = 0;
			}
			istep++;
			m1 = list.get(i);
			if (m1.type == 1)
				nerr++;
		}
		statusBar.setProgressValue(0);
		return nerr;

	}

	/**
	 * Flags entries whose file number parsed as 0; unparsed entries keep -1 and are not touched.
	 * Nothing is returned, so callers read the result from the type flags.
	 */
	void checkFileName000(ArrayList<FileNameMsg> list) {
		int size = list.size();
		int nstep = size / 100 + 1;
		int istep = 0;
		for (int i = 0; i < list.size(); i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size);
				istep = 0;
			}
			istep++;
			FileNameMsg m = list.get(i);
			if (m.file_number == 0) {
				m.type = 1;
			}
		}

		statusBar.setProgressValue(0);
	}

	/**
	 * Checks that every file number used in segdList has a P1/90 entry, looked up through
	 * FreeCableRotationDoc.quicksearch, where -1 means not found. The first missing number stops
	 * the check with a warning naming the first SEGD file of that number.
	 */
	boolean checkP190Files(ArrayList<FileNameMsg> p190List,
			ArrayList<FileNameMsg> segdList) {
		FreeCableRotationDoc doc = new FreeCableRotationDoc();
		FileNameMsg ms0 = null;
		FileNameMsg ms;
		int size = segdList.size();
		int nstep = size / 100 + 1;
		int istep = 0;
		for (int i = 0; i < size; i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size);
				istep = 0;
			}
			istep++;
			ms = segdList.get(i);
			// ms0 is the first entry of the current file-number run, so a sorted segdList needs
			// only one lookup per file number.
			if (ms0 == null || ms0.file_number != ms.file_number) {
				ms0 = ms;
				int index = doc.quicksearch(p190List, ms0.file_number);
				if (index == -1) {
					String err = "The SEGD file " + ms0.name
							+ "\nCan't find corresponding P1/90 file";
					JOptionPane.showMessageDialog(parent, err, "Warning",
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		statusBar.setProgressValue(0);
		return true;
	}

	/**
	 * Collects matching files under folder and all its subfolders. When none match, err is shown
	 * and null is returned, so callers must test for null rather than for an empty list.
	 */
	ArrayList<FileNameMsg> getFolderFiles(String folder, String s1, String s2,
			String err) {
		ArrayList<FileNameMsg> list = new ArrayList<FileNameMsg>();
		File file = new File(folder);
		getFolderFiles(list, file, s1, s2);

		if (list.size() == 0) {
			JOptionPane.showMessageDialog(parent, err, "Warning",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}

		return list;
	}

	/**
	 * folder must be a readable directory: File.list returns null otherwise, and names.length
	 * would then throw.
	 */
	private void getFolderFiles(ArrayList<FileNameMsg> list, File folder,
			String s1, String s2) {

		// get file name
		String[] names = folder.list();

		// look all files
		for (int i = 0; i < names.length; i++) {
			String s = folder.getAbsolutePath() + File.separator + names[i];
			File file = new File(s);
			if (file.isFile()) {
				// The suffix test is case-sensitive and runs on the full path; a null suffix
				// simply never matches.
				if ((s1 != null && s.endsWith(s1))
						|| (s2 != null && s.endsWith(s2))) {
					FileNameMsg m = new FileNameMsg();
					m.fileName = s;
					list.add(m);
				}
			} else if (file.isDirectory()) {
				getFolderFiles(list, file, s1, s2);
			}
		}

	}

	/**
	 * The cable part must start with C or c followed by an integer, so "C12" gives 12; a
	 * non-numeric rest makes parseInt throw.
	 */
	private void getCableNumber(FileNameMsg m, String s) throws Exception {
		if (!s.startsWith("C") && !s.startsWith("c")) {
			throw new Exception("The cable number should be start with C"
					+ m.fileName);
		}
		s = s.substring(1, s.length());
		m.cable_number = Integer.parseInt(s);
	}

	/**
	 * With an underscore, "1001_05a" gives file 1001 and, after the last character of the second
	 * part is dropped, sail 5; without one, the whole part is the file number. A missing or
	 * non-numeric part throws, which setFileNameMassage turns into a type 1 flag.
	 */
	private void getFileNumber(FileNameMsg m, String s) throws Exception {

		if (s.contains("_")) {
			String[] ss = s.split("\\_");
			m.file_number = Integer.parseInt(ss[0]);
			// drop the trailing character
			ss[1] = ss[1].substring(0, ss[1].length() - 1);
			m.sail_number = Integer.parseInt(ss[1]);
		} else {
			m.file_number = Integer.parseInt(s);
		}
	}

	private void getShotNumber(FileNameMsg m, String s) throws Exception {
		m.source_number = Integer.parseInt(s);

	}

	/**
	 * t1s2p3 selects how names are split: 1 on dots as cable.file.source, 2 on commas, dots or
	 * underscores in the same order, and 3 on dots with only a file number in front. Because
	 * underscores are separators under 2, getFileNumber never sees one and sail_number stays -1.
	 * Any other value parses and sorts nothing. Always returns true.
	 */
	boolean setFileNameMassage(ArrayList<FileNameMsg> list, int t1s2p3) {
		int size = list.size();
		int nstep = size / 100 + 1;
		int istep = 0;
		for (int i = 0; i < size; i++) {
			if (istep >= nstep) {
				statusBar.setProgressValue((float) (i + 1) / size);
				istep = 0;
			}
			istep++;
			FileNameMsg m = list.get(i);
			// Any parse failure marks the entry as bad but keeps it in the list; fields parsed
			// before the failure keep their values and the rest stay -1.
			try {
				File file = new File(m.fileName);
				m.name = file.getName();
				if (t1s2p3 == 1) {
					String string[] = m.name.split("\\.");
					getCableNumber(m, string[0]);
					getFileNumber(m, string[1]);
					getShotNumber(m, string[2]);
				} else if (t1s2p3 == 2) {
					String string[] = m.name.split("[,\\.\\_]");
					getCableNumber(m, string[0]);
					getFileNumber(m, string[1]);
					getShotNumber(m, string[2]);
				} else if (t1s2p3 == 3) {
					String string[] = m.name.split("\\.");
					getFileNumber(m, string[0]);
				}
			} catch (Exception e) {
				m.type = 1; // error
			}
		}

		statusBar.setProgressValue(0);

		// Schemes 1 and 2 end up ordered by file, then source, then cable number, which is the
		// order the match, repeat and pairing checks rely on; scheme 3 is ordered by file number
		// only.
		if (t1s2p3 == 1 || t1s2p3 == 2) {

			quicksort(list);

		} else if (t1s2p3 == 3) {
			quicksort_file_number(list, 0, list.size() - 1);
		}

		return true;
	}

	/**
	 * Sorts by file number, then sorts each run of equal file numbers by source number, then each
	 * run of equal file and source number by cable number. (7,2,1), (5,9,3), (7,1,4) become
	 * (5,9,3), (7,1,4), (7,2,1). The list must not be empty, since its first entry is read.
	 */
	private void quicksort(ArrayList<FileNameMsg> list) {
		int size = list.size();

		quicksort_file_number(list, 0, list.size() - 1);

		int index = 0;
		FileNameMsg m;
		m = list.get(0);
		index = 0;
		int ifile = m.file_number;
		for (int i = 1; i < size; i++) {
			m = list.get(i);
			if (ifile != m.file_number) {
				quicksort_shot_number(list, index, i - 1);
				index = i;
				ifile = m.file_number;
			}
		}
		// The last run has no following change of key, so it is sorted after the loop.
		quicksort_shot_number(list, index, size - 1);

		m = list.get(0);
		index = 0;
		ifile = m.file_number;
		int ishot = m.source_number;
		for (int i = 1; i < size; i++) {
			m = list.get(i);
			if (ifile != m.file_number || ishot != m.source_number) {
				quicksort_cable_number(list, index, i - 1);
				index = i;
				ifile = m.file_number;
				ishot = m.source_number;
			}
		}
		quicksort_cable_number(list, index, size - 1);
	}

	/**
	 * In-place quicksort on file_number over the inclusive range lo..hi, using the middle
	 * element's value as pivot. It does not keep equal keys in their prior order, which is why
	 * later keys are sorted only inside runs of equal earlier keys.
	 */
	private void quicksort_file_number(ArrayList<FileNameMsg> list, int lo,
			int hi) {
		int i = lo;
		int j = hi;
		int x = list.get((lo + hi) / 2).file_number;

		// partition
		do {
			// Entries equal to the pivot stop both scans and are swapped, which keeps i and j
			// inside lo..hi.
			while (list.get(i).file_number < x)
				i++;
			while (list.get(j).file_number > x)
				j--;
			// After the loop lo..j holds values no greater than x and i..hi values no smaller, so
			// the two recursive calls cover every unsorted part.
			if (i <= j) {
				FileNameMsg p1 = list.get(i);
				FileNameMsg p2 = list.get(j);
				list.set(j, p1);
				list.set(i, p2);
				i++;
				j--;
			}
		} while (i <= j);

		// recursion
		if (lo < j)
			quicksort_file_number(list, lo, j);
		if (i < hi)
			quicksort_file_number(list, i, hi);
	}

	/**
	 * Same partition scheme as quicksort_file_number, keyed on source_number.
	 */
	private void quicksort_shot_number(ArrayList<FileNameMsg> list, int lo,
			int hi) {
		int i = lo;
		int j = hi;
		int x = list.get((lo + hi) / 2).source_number;

		// partition
		do {
			while (list.get(i).source_number < x)
				i++;
			while (list.get(j).source_number > x)
				j--;
			if (i <= j) {
				FileNameMsg p1 = list.get(i);
				FileNameMsg p2 = list.get(j);
				list.set(j, p1);
				list.set(i, p2);
				i++;
				j--;
			}
		} while (i <= j);

		// recursion
		if (lo < j)
			quicksort_shot_number(list, lo, j);
		if (i < hi)
			quicksort_shot_number(list, i, hi);
	}

	/**
	 * Same partition scheme as quicksort_file_number, keyed on cable_number.
	 */
	private void quicksort_cable_number(ArrayList<FileNameMsg> list, int lo,
			int hi) {
		int i = lo;
		int j = hi;
		int x = list.get((lo + hi) / 2).cable_number;

		// partition
		do {
			while (list.get(i).cable_number < x)
				i++;
			while (list.get(j).cable_number > x)
				j--;
			if (i <= j) {
				FileNameMsg p1 = list.get(i);
				FileNameMsg p2 = list.get(j);
				list.set(j, p1);
				list.set(i, p2);
				i++;
				j--;
			}
		} while (i <= j);

		// recursion
		if (lo < j)
			quicksort_cable_number(list, lo, j);
		if (i < hi)
			quicksort_cable_number(list, i, hi);
	}

	/**
	 * Marks every entry of the three lists with type 1; null tilt and P1/90 lists are skipped, but
	 * segdList must not be null. saveWorkFiles lists only type 0 entries, so anything still marked
	 * is left out of the work log.
	 */
	void setWorkFiles(ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList, ArrayList<FileNameMsg> p190List) {
		for (int i = 0; i < segdList.size(); i++) {
			FileNameMsg m = segdList.get(i);
			m.type = 1;
		}
		if (tiltList != null) {
			for (int i = 0; i < tiltList.size(); i++) {
				FileNameMsg m = tiltList.get(i);
				m.type = 1;
			}
		}
		if (p190List != null) {
			for (int i = 0; i < p190List.size(); i++) {
				FileNameMsg m = p190List.get(i);
				m.type = 1;
			}
		}
	}

	/**
	 * Writes the work log: each SEGD and tilt pair at the same index where both are type 0, then
	 * each type 0 P1/90 entry, then the run counts. Optional counts are written only when above
	 * zero. Unlike setWorkFiles, this needs non-null tilt and P1/90 lists, with the tilt list at
	 * least as long as segdList.
	 */
	void saveWorkFiles(String fileName, ArrayList<FileNameMsg> segdList,
			ArrayList<FileNameMsg> tiltList, ArrayList<FileNameMsg> p190List,
			int nshot, int ntrace, int nshotxyz, int nshotxyz2, int ntracexyz,
			int np190geom, int es, int et, int ep, int est) {
		fileName = FileNameManager.getFileName(fileName, "_workfile.log");
		File file = new File(fileName);
		// The old log is removed first, so if the stream cannot be opened no stale log remains.
		if (file.exists())
			file.delete();
		FileNameMsg ms;
		FileNameMsg mt;
		FileNameMsg mp;
		int size1 = 0, size2 = 0;
		for (int i = 0; i < segdList.size(); i++) {
			ms = segdList.get(i);
			mt = tiltList.get(i);
			if (ms.type == 0 && mt.type == 0)
				size1++;
		}
		for (int i = 0; i < p190List.size(); i++) {
			mp = p190List.get(i);
			if (mp.type == 0)
				size2++;
		}
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			int size = size1 + size2;
			int nstep = (size1 + size2) / 100 + 1;
			int istep = 0;

			// Only complete pairs are counted, so one number serves for both SEGD and tilt files.
			writer.println("SEGD files:  " + size1 + "    Tilt files:  "
					+ size1);
			for (int i = 0; i < segdList.size(); i++) {
				if (istep >= nstep) {
					statusBar.setProgressValue((float) (i + 1) / size);
					istep = 0;
				}
				istep++;
				ms = segdList.get(i);
				mt = tiltList.get(i);
				if (ms.type == 0 && mt.type == 0) {
					writer.println(ms.fileName);
					writer.println(mt.fileName);
				}
			}
			writer.println("P1/90 files:  " + size2);
			for (int i = 0; i < p190List.size(); i++) {
				if (istep >= nstep) {
					statusBar.setProgressValue((float) (i + 1 + size1) / size);
					istep = 0;
				}
				istep++;
				mp = p190List.get(i);
				if (mp.type == 0) {
					writer.println(mp.fileName);
				}
			}

			writer.println("  ");
			writer.println("FreeCable 3C Rotation Information:");
			writer.println("Total SEGY shots = " + nshot);
			writer.println("Total SEGY traces = " + ntrace);
			if (nshotxyz > 0)
				writer.println("Skipped no geometry shots = " + nshotxyz);
			if (nshotxyz2 > 0)
				writer.println("Missing receiver geometry shots = " + nshotxyz2);
			if (ntracexyz > 0)
				writer.println("Skipped no geometry traces = " + ntracexyz);
			if (es > 0)
				writer.println("Skipped flawed SEGD files = " + es);
			if (et > 0)
				writer.println("Skipped flawed Tilt files = " + et);
			if (ep > 0)
				writer.println("Skipped flawed P1/90 files = " + ep);
			if (est > 0)
				writer.println("Skipped not matched SEGD traces and Tilt module = "
						+ est);
			if (np190geom > 0) {
				writer.println("P1/90 unused receiver geometry = " + np190geom);
				writer.println("SEGY may have wrong geometry.");
			}
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusBar.setProgressValue(0);
	}

	/**
	 * Writes the work log for a plain list of SEGD paths: null entries are skipped and not
	 * counted, then the run counts follow. The wording of the ntrace2 line depends on skipTrace.
	 */
	void saveWorkFiles(String fileName, ArrayList<String> segdList, int nffid,
			int nshot, int ntrace, int ntrace2, int es, boolean skipTrace) {
		fileName = FileNameManager.getFileName(fileName, "_workfile.log");
		File file = new File(fileName);
		if (file.exists())
			file.delete();
		String ms;

		int size = 0;
		for (int i = 0; i < segdList.size(); i++) {
			ms = segdList.get(i);
			if (ms != null)
				size++;
		}

		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			int nstep = size / 100 + 1;
			int istep = 0;

			writer.println("SEGD files:  " + size);
			for (int i = 0; i < segdList.size(); i++) {
				if (istep >= nstep) {
					statusBar.setProgressValue((float) (i + 1) / size);
					istep = 0;
				}
				istep++;
				ms = segdList.get(i);
				if (ms != null) {
					writer.println(ms);
				}
			}

			writer.println("  ");
			writer.println("SEGD To SEGY Converter Information:");
			writer.println("Number of FFIDs = " + nffid);
			writer.println("Unique SEGY shots = " + nshot);
			writer.println("Total SEGY traces = " + ntrace);
			if (ntrace2 > 0) {
				if (skipTrace)
					writer.println("Skipped non-seismic traces = " + ntrace2);
				else
					writer.println("Non-seismic traces = " + ntrace2);
			}
			if (es > 0)
				writer.println("Skipped flawed SEGD files = " + es);

			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusBar.setProgressValue(0);
	}

	/**
	 * Writes one section per list that has flagged entries, headed by that list's flagged count
	 * and followed by the paths whose type is non-zero.
	 */
	private void saveBadNameFiles(String fileName,
			ArrayList<FileNameMsg> segdList, ArrayList<FileNameMsg> tiltList,
			ArrayList<FileNameMsg> p190List, int n1, int n2, int n3) {
		fileName = FileNameManager.getFileName(fileName, "_badnamefile.log");
		File file = new File(fileName);
		if (file.exists())
			file.delete();
		// The old log is deleted before this return, so a missing bad-name log means the last
		// check found no bad names.
		if (n1 == 0 && n2 == 0 && n3 == 0)
			return;

		int sizeS = segdList.size();
		int sizeT = tiltList.size();
		int sizeP = p190List.size();
		int size0 = 0;
		int size1 = 0;
		int size2 = 0;
		if (n1 > 0)
			size0 += sizeS;
		if (n1 > 0)
			size1 += sizeS;
		if (n2 > 0)
			size1 += sizeT;
		if (n1 > 0)
			size2 += sizeS;
		if (n2 > 0)
			size2 += sizeT;
		if (n3 > 0)
			size2 += sizeP;
		int nstep = size2 / 100 + 1;
		int istep = 0;
		FileNameMsg m;
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			if (n1 > 0) {
				writer.println("SEGD file:  " + n1);
				for (int i = 0; i < segdList.size(); i++) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (i + 1) / size2);
						istep = 0;
					}
					istep++;
					m = segdList.get(i);
					if (m.type != 0)
						writer.println(m.fileName);
				}
			}
			if (n2 > 0) {
				writer.println("Tilt file:  " + n2);
				for (int i = 0; i < tiltList.size(); i++) {
					if (istep >= nstep) {
						statusBar
								.setProgressValue((float) (i + 1 + size0) / size2);
						istep = 0;
					}
					istep++;
					m = tiltList.get(i);
					if (m.type != 0)
						writer.println(m.fileName);
				}
			}
			if (n3 > 0) {
				writer.println("P1/90 file:  " + n3);
				for (int i = 0; i < p190List.size(); i++) {
					if (istep >= nstep) {
						statusBar
								.setProgressValue((float) (i + 1 + size1) / size2);
						istep = 0;
					}
					istep++;
					m = p190List.get(i);
					if (m.type != 0)
						writer.println(m.fileName);
				}
			}

			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusBar.setProgressValue(0);
	}

	/**
	 * type 1 writes the no-match log and type 2 the repeat log, each with a SEGD and a tilt
	 * section listing paths whose type is non-zero. As in saveBadNameFiles, the old log is deleted
	 * even when there is nothing to report.
	 */
	private void saveNoMatchFiles(String fileName,
			ArrayList<FileNameMsg> segdList, ArrayList<FileNameMsg> tiltList,
			int n1, int n2, int type) {
		if (type == 1) {
			fileName = FileNameManager.getFileName(fileName,
					"_nomatchfile.log");
		} else if (type == 2) {
			fileName = FileNameManager.getFileName(fileName, "_repeatfile.log");
		}
		File file = new File(fileName);
		if (file.exists())
			file.delete();
		if (n1 == 0 && n2 == 0)
			return;

		int sizeS = segdList.size();
		int sizeT = tiltList.size();
		int size1 = 0;
		int size2 = 0;
		if (n1 > 0)
			size1 += sizeS;
		if (n1 > 0)
			size2 += sizeS;
		if (n2 > 0)
			size2 += sizeT;
		// size1 is the SEGD share of the progress, used as the offset for the tilt section when
		// both lists have flagged entries.
		int nstep = size2 / 100 + 1;
		int istep = 0;
		FileNameMsg m;
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			if (n1 > 0) {
				writer.println("SEGD file:  " + n1);
				for (int i = 0; i < segdList.size(); i++) {
					if (istep >= nstep) {
						statusBar.setProgressValue((float) (i + 1) / size2);
						istep = 0;
					}
					istep++;
					m = segdList.get(i);
					if (m.type != 0)
						writer.println(m.fileName);
				}
			}
			if (n2 > 0) {
				writer.println("Tilt file:  " + n2);
				for (int i = 0; i < tiltList.size(); i++) {
					if (istep >= nstep) {
						statusBar
								.setProgressValue((float) (i + 1 + size1) / size2);
						istep = 0;
					}
					istep++;
					m = tiltList.get(i);
					if (m.type != 0)
						writer.println(m.fileName);
				}
			}
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		statusBar.setProgressValue(0);
	}

}
