/*
 * Converts demultiplexed SEG-D shot records (format codes 8058, 8048 and 8038) into one SEG-Y file
 * of IEEE float samples, or, in viewer mode, loads the traces into the shared SegdGeneralHeader.
 * runTask gathers the input names and reserves the 3600-byte file header. It then hands each file
 * to readSegdFile, which walks every record in turn: general header blocks, channel set
 * descriptors, skew and extended blocks, then one readSegdTrace call per trace, which decodes the
 * samples and fills a 240-byte trace header. The binary header counts are patched in last, because
 * they are known only after all traces are written. initVariables must run after the header is
 * populated, since buffer sizes come from header.nsamples. The scratch fields are reused for every
 * block and trace.
 */
package com.torvatec.segd;

import com.torvatec.segy.EBCDICWriter;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Per-trace results such as receiver line and point, trace number, sensor type, channel set and
 * notAux are passed from readSegdTrace to store through fields rather than return values.
 */
public class SEGD2SEGYFast {

	private javax.swing.JDialog parent;

	private String inFileName; // Is segd file name or text file name until readSegd method has been called
	private String outFileName;
	private boolean verbose = false;

	private boolean viewer = false;
	public SegdGeneralHeader header = null;

	/**
	 * Byte indexes into ChannelSetHeader.mp for the low and high bytes of the gain multiplier;
	 * they start as 0 and 1 and are swapped for the two special header layouts in readSegdFile.
	 */
	private int imp0;
	private int imp1;
	private boolean gain;
	private boolean applyGain = false;
	private double gainValue;

	/**
	 * The first 240 bytes are reused as the trace header of every output trace. It is allocated
	 * only by initVariables(true), so it stays null in viewer mode unless a conversion ran
	 * earlier.
	 */
	private byte[] sgyBuffer;
	/**
	 * Scratch for one 32-byte SEG-D block; each read overwrites it.
	 */
	private byte[] bloc1;
	/**
	 * Running trace count across all files, written as both trace sequence numbers.
	 */
	private int itrs;
	private int shots;
	private int outputTraced;

	/**
	 * Holds nsamples*4 raw bytes, which for 8038 and 8048 are overwritten in place with IEEE
	 * floats before output.
	 */
	private byte[] samples;

	private byte[] byte4;
	private byte[] byte2;
	private float[] bf;

	private int tblocks;
	private int rLine;
	private int rPoint;
	private int rIndex;

	private int trace_num;
	private int sensor_type;
	private short chan_set;
	private boolean notAux;

	public SEGD2SEGYFast(JDialog parent, boolean verbose) {
		this.parent = parent;
		this.verbose = verbose;
	}

	/* Constructor to convert segd to segy file */
	public SEGD2SEGYFast(JDialog parent, String segd, String segy, SegdGeneralHeader header) {
		this.parent = parent;
		this.inFileName = segd;
		this.outFileName = segy;
		this.header = header;
	}

	public void dispose() {
		parent = null;
		if (header != null)
			header.dispose();
		header = null;
		sgyBuffer = null;
		bloc1 = null;
		samples = null;
		byte4 = null;
		byte2 = null;
		bf = null;
	}

	// Swaps the byte order of a double
	public double reverse(double x) {
		ByteBuffer bbuf = ByteBuffer.allocate(8);
		bbuf.order(ByteOrder.BIG_ENDIAN);
		bbuf.putDouble(x);
		bbuf.order(ByteOrder.LITTLE_ENDIAN);
		return bbuf.getDouble(0);
	}

	public void runTask() {

		RandomAccessFile segyWriter = null;
		try {

			// Read the txt file of segd file names or put just the segd file name in the array

			ArrayList<String> segdnames = new ArrayList<String>();
			// Each non-blank line names one SEG-D file; the first blank line ends the list. A name
			// that does not exist as given is resolved against the directory of the list file.
			if (inFileName.endsWith(".txt")) {
				LineNumberReader txtreader = new LineNumberReader(new FileReader(inFileName));
				String line = txtreader.readLine();
				while (line != null) {
					String input = line.trim();
					if (input.length() == 0)
						break;
					if (!new File(input).exists()) {
						input = new File(inFileName).getParent() + File.separator + input;
					}
					segdnames.add(input);
					line = txtreader.readLine();
				}
				txtreader.close();
			} else
				segdnames.add(inFileName);

			// An existing output is removed so that "rw" mode cannot leave trailing bytes from a
			// longer earlier file.
			File file = new File(outFileName);
			if (file.exists())
				file.delete();

			// The header must already be set, because its nsamples sizes the buffers; its format
			// is then checked for every file in the list.
			initVariables(true);

			segyWriter = new RandomAccessFile(outFileName, "rw");
			segyWriter.seek(0);
			// Writes 3600 zero bytes, 3200 textual and 400 binary, so traces start at their final
			// offset; both headers are filled once all traces are written.
			segyWriter.write(sgyBuffer, 0, 3600);

			for (int d = 0; d < segdnames.size(); d++) {

				String filename = segdnames.get(d);

				// Names that do not exist are skipped without a message.
				if (new File(filename).exists()) {
					if (header.format != 8058 && header.format != 8048 && header.format != 8038) {
						segyWriter.close();
						segyWriter = null;
						JOptionPane.showMessageDialog(parent,
								"SEGD file: " + filename + "\n" + "Multiplexed data not yet implemented\n"
										+ "Send email to support@converter.example",
								"Error", JOptionPane.ERROR_MESSAGE);

						return;
					}

					readSegdFile(filename, segyWriter);
				}
			}

			// Add the EBCDIC header to the SEGY
			if (segyWriter != null) {
				String[] ebcdHeader = { "                    Quarzix SEG-D To SEG-Y FORMAT DESCRIPTION", " ",
						"FORMAT: IEEE FLOAT", " ", "BYTES:  ITEM            BYTES: ITEM            BYTES: ITEM",
						"  9- 12 FFID            13- 16 CHAN NUM        17- 20 Shot ID",
						" 71- 72 Scalar          73- 76 Shot X          77- 80 Shot Y",
						" 81- 84 Receiver X      85- 88 Receiver Y     117-118 Sample Interval",
						"181-184 Inline Number  185-188 Xline Number", "END EBCDIC" };
				EBCDICWriter.write(segyWriter, ebcdHeader);
				// Offset 3212 is binary header byte 13; the seven shorts fill bytes 13–26 in
				// order, with intervals in microseconds (2.0 ms gives 2000) and format code 5 for
				// IEEE float.
				segyWriter.seek(3212);
				segyWriter.writeShort(outputTraced);
				segyWriter.writeShort(outputTraced);
				segyWriter.writeShort(Math.round(header.interval * 1000));
				segyWriter.writeShort(Math.round(header.interval * 1000));
				segyWriter.writeShort(header.nsamples);
				segyWriter.writeShort(header.nsamples);
				segyWriter.writeShort(5);
				// Binary header bytes 55–56 receive the measurement unit.
				segyWriter.seek(3254);
				segyWriter.writeShort(header.unit);

				segyWriter.close();
				segyWriter = null;
			}

			JOptionPane.showMessageDialog(parent,
					"SEGD To SEGY Conversion has been completed:\n    Number of Shots " + shots + "\n"
							+ "    Number of Traces " + outputTraced + "\n" + "    Samples per Trace "
							+ header.nsamples);

		} catch (Exception e) {
			// The partly written output file is left on disk.
			e.printStackTrace();
			if (segyWriter != null) {
				try {
					segyWriter.close();
				} catch (Exception ignored) {
				}
			}
			JOptionPane.showMessageDialog(parent, "Fail to convert.\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	private String err = null;
	private float minTraceAmp, maxTraceAmp;

	/**
	 * Viewer entry point. It reads the header and then the traces into header arrays, with no
	 * SEG-Y output, and returns null on success or an error text.
	 */
	public String readSegd(String segd) {

		inFileName = segd;
		viewer = true;

		try {
			if (header == null)
				header = new SegdGeneralHeader();
			header.readSegdHeader(segd, verbose);

			if (header.format != 8058 && header.format != 8048 && header.format != 8038)
				return "The format number is " + header.format
						+ "\nIt is a multiplexed data that is not yet implemented";

			initVariables(false);

			readSegdFile(segd, null);
		} catch (Exception e) {
			e.printStackTrace();

			// The header's own error text wins; otherwise the stage message left in err by
			// readSegdFile, such as "Error to read trace", says where the failure happened.
			if (header.err != null)
				err = header.err;
			else if (err == null)
				err = "";

			err += "\nError: " + e.getMessage();
			return err;
		}

		return null;
	}

	/**
	 * Resets counters and gain state, and grows samples and bf only when they are smaller than
	 * needed; for example, 1001 samples needs a 4004-byte samples array.
	 */
	private void initVariables(boolean allocate) {
		imp0 = 0;
		imp1 = 1;
		gain = false;
		gainValue = 1;
		if (bloc1 == null)
			bloc1 = new byte[32];
		itrs = 0;
		shots = 0;
		outputTraced = 0;
		if (sgyBuffer == null && allocate)
			sgyBuffer = new byte[3600];

		if (samples == null || samples.length < header.nsamples * 4)
			samples = new byte[header.nsamples * 4];
		if (bf == null || bf.length < header.nsamples)
			bf = new float[header.nsamples];
		if (byte4 == null)
			byte4 = new byte[4];
		if (byte2 == null)
			byte2 = new byte[2];

		if (viewer)
			header.initVariables();
	}

	/**
	 * Copies the current trace's fields and samples into slot it of the header arrays. It also
	 * widens the header's amplitude range, which spans all traces loaded since it was last reset.
	 */
	private void store(int it) {
		header.receiverLine[it] = rLine;
		header.receiverPoint[it] = rPoint;
		header.receiverPointIndex[it] = rIndex;
		header.trace_num[it] = trace_num;
		header.sensor_type[it] = sensor_type;
		header.chan_set[it] = chan_set;
		header.notAux[it] = notAux;

		for (int ip = 0; ip < header.nsamples; ip++) {
			header.traces[it][ip] = bf[ip];

			if (header.minAmp > bf[ip])
				header.minAmp = bf[ip];
			if (header.maxAmp < bf[ip])
				header.maxAmp = bf[ip];
		}
	}

	/**
	 * Replaces the trace array with ntraces rows of np_new samples, copying only the first it
	 * traces and np_old samples of each; the rest stay zero.
	 */
	private void reSizeTraceArray(int it, int np_old, int np_new) {
		if (viewer) {
			if (np_old >= np_new) {
				return;
			}

			float[][] array = new float[header.ntraces][np_new];
			for (int i = 0; i < it; i++)
				for (int j = 0; j < np_old; j++)
					array[i][j] = header.traces[i][j];
			header.traces = array;
		}
	}

	/**
	 * Rounds to two decimals: 3.14159 becomes round(314.159) / 100 = 3.14.
	 */
	private void setMinMaxTraceAmp() {
		minTraceAmp = Float.POSITIVE_INFINITY;
		maxTraceAmp = Float.NEGATIVE_INFINITY;
		for (int ip = 0; ip < header.nsamples; ip++) {
			if (minTraceAmp > bf[ip])
				minTraceAmp = bf[ip];
			if (maxTraceAmp < bf[ip])
				maxTraceAmp = bf[ip];
		}

		minTraceAmp = Math.round(minTraceAmp * 100f) / 100f;
		maxTraceAmp = Math.round(maxTraceAmp * 100f) / 100f;
	}

	/**
	 * Each pass of the loop decodes one shot record and adds it to the output or to the header.
	 * The loop runs until the file pointer reaches the file length.
	 */
	private void readSegdFile(String filename, RandomAccessFile segyWriter) throws Exception {

		// err is updated as each stage begins so that a caller catching an exception can report
		// the stage.
		err = "Error to open SEGD file to read";

		RandomAccessFile reader = new RandomAccessFile(filename, "r");
		try {
		reader.seek(0);

		long total = reader.length(); // Total bytes to read
		long current = 0;

		short numBlocks;

		boolean isSN358;
		boolean isSN368;

		while (current < total) {

			reader.read(bloc1);

			isSN358 = false;
			isSN368 = false;
			numBlocks = header.block;

			// A manufacturer code starting with "13" plus these exact block counts select two
			// special layouts. Either one swaps the gain byte order, and the swap lasts until
			// initVariables runs again.
			if (header.mcode.startsWith("13")) { // Sercel
				isSN358 = numBlocks == 2 && header.str == 2 && header.sk == 8 && header.ex == 8 && header.cs == 12;
				isSN368 = numBlocks == 9 && header.str == 1 && header.sk == 76 && header.ex == 11 && header.cs == 44
						&& header.ec == 99;

				if (verbose)
					System.out.println(
							"Special case for Sercel Data, use 358 header:" + Boolean.toString(isSN358) + Boolean.toString(isSN368));
				if (isSN358 || isSN368) {
					imp0 = 1;
					imp1 = 0;
				}
			}

			// Sercel SN358: read two more header blocks without decoding them
			if (isSN358) {
				// In this layout, exactly two more blocks are skipped without being decoded.
				reader.read(bloc1);
				reader.read(bloc1);
			} else {
				// After the first block, numBlocks more are read. Each one past the first is
				// decoded for source line, point and index, so the last one read wins.
				for (int i = 0; i < numBlocks; i++) {
					reader.read(bloc1);
					if (i != 0) {
						err = "Error to read Header Block 3";

						// The leading bit of the 3-byte source line is split off into byte4[0],
						// with the remaining 23 bits in the other three bytes.
						byte4[0] = (byte) (bloc1[3] & 0x80);
						byte4[1] = (byte) (bloc1[3] & 0x7f);
						byte4[2] = bloc1[4];
						byte4[3] = bloc1[5];
						header.sourceLine = ByteUtil.getInt(byte4, 0);

						byte4[0] = (byte) (bloc1[8] & 0x80);
						byte4[1] = (byte) (bloc1[8] & 0x7f);
						byte4[2] = bloc1[9];
						byte4[3] = bloc1[10];
						header.sourcePoint = ByteUtil.getInt(byte4, 0);

						header.sourcePointIndex = header.convertBCD(bloc1[13]);

						if (verbose)
							System.out.println("Source Line " + header.sourceLine + "     Source Point "
									+ header.sourcePoint + "     Source Point Index " + header.sourcePointIndex);
					}
				}
			}

			err = "Error to read Channel Set # 1:1";
			// One 32-byte descriptor is read for each channel set of each scan type, in scan-major
			// order.
			ChannelSetHeader[][] csd = new ChannelSetHeader[header.str][header.cs]; // Array for each scan and channel
																					// set
			int n_chan = header.ntraces;
			for (int i_scan = 0; i_scan < header.str; i_scan++) {
				for (int i_cs = 0; i_cs < header.cs; i_cs++) {
					reader.read(bloc1);

					csd[i_scan][i_cs] = new ChannelSetHeader();
					csd[i_scan][i_cs].scanTypeNumber = bloc1[0];
					csd[i_scan][i_cs].channelSetNumber = bloc1[1];

					// Start and end times are the unsigned 16-bit values in bytes 2–3 and 4–5.
					byte4[0] = (byte) 0x00;
					byte4[1] = (byte) 0x00;
					byte4[2] = bloc1[2];
					byte4[3] = bloc1[3];
					csd[i_scan][i_cs].startTime = ByteUtil.getInt(byte4, 0);

					byte4[0] = (byte) 0x00;
					byte4[1] = (byte) 0x00;
					byte4[2] = bloc1[4];
					byte4[3] = bloc1[5];
					csd[i_scan][i_cs].mp[0] = bloc1[6];
					csd[i_scan][i_cs].mp[1] = bloc1[7];
					csd[i_scan][i_cs].endTime = ByteUtil.getInt(byte4, 0);

					csd[i_scan][i_cs].channelType = bloc1[10];
					csd[i_scan][i_cs].scanCode = bloc1[11];

					// Only the first descriptor sets the header's channel type, taken from the
					// high nibble, so 0x10 gives 1. It also sets the SEG-Y identification code,
					// with 3 mapped to 5, 8 and 9 to 18 and 19, and others unchanged.
					if (i_scan == 0 && i_cs == 0) {
						header.channelType = (csd[i_scan][i_cs].channelType >> 4) & 0x0F;
						header.identificationCode = header.channelType;
						if (header.identificationCode == 3)
							header.identificationCode = 5;
						else if (header.identificationCode == 8 || header.identificationCode == 9)
							header.identificationCode += 10;

						if (verbose)
							System.out.println(
									"Channel type (1=Seismic, 3=Uphole, 8=Unfiltered, 9=filtered): " + header.channelType);

						// The gain is 2 raised to a 15-bit magnitude divided by 1024, negated when
						// the high byte's top bit is set. For example, a high byte of 0x08 and a
						// low byte of 0x00 give 2048/1024 = 2, so the gain is 4.
						gain = csd[i_scan][i_cs].getChannelGain() > 0;
						if (gain) {
							double mp = (float) (((csd[i_scan][i_cs].mp[imp1] & 0x7f) << 8) | (csd[i_scan][i_cs].mp[imp0] & 0xff))
									/ 1024.0;
							if ((csd[i_scan][i_cs].mp[imp1] & 0x80) != 0)
								mp *= -1.0;
							gainValue = Math.pow(2, mp);
							header.channelGain = (float) gainValue;

							if (verbose)
								System.out.println("Channel Gain Multiplier value: " + gainValue);
						}
					}

				}

				// Skew blocks follow the descriptors of each scan type and are skipped.
				for (int i_ss = 0; i_ss < header.sk; i_ss++)
					reader.read(bloc1); // Skew block
			}

			// Extended and external header blocks are 32 bytes each and are skipped.
			reader.skipBytes((header.ec + header.ex) * 32); // skip the extended and external header blocks

			tblocks = 0;
			err = "Error to read trace";
			// The trace count per record comes from header.ntraces, not from the descriptors.
			for (int i_tr = 0; i_tr < n_chan; i_tr++) {

				// Get Trace # i_tr + 1
				readSegdTrace(reader, csd, header.identificationCode, i_tr + 1);

				// For 8058 the raw sample bytes are copied unchanged; the other formats were
				// already rewritten as floats.
				if (segyWriter != null) {
					segyWriter.write(sgyBuffer, 0, 240);
					segyWriter.write(samples, 0, header.nsamples * 4);
				}

				outputTraced++;

				if (viewer)
					store(i_tr);
			}

			// Read the trailer
			for (int j = 0; j < header.gtnb; j++) {
				// Trailer blocks are read only to advance the file pointer, and for logging.
				reader.read(bloc1, 0, 32);
				if (verbose)
					System.out.println("Trailer :" + Boolean.toString(((bloc1[10] >> 4) & 0x0F & (0x30)) == 0));
			}

			shots++;
			if (verbose)
				System.out.println("Shot = " + shots);

			current = reader.getFilePointer();
			if (verbose)
				System.out.println("Bytes: " + current + " of " + total);

			if (current >= total) {
				if (verbose)
					System.out.println("End of File");
				break;
			}
		}

		} finally {
			reader.close();
		}

		// Cleared only when the whole file was read without an exception.
		err = null;
	}

	/**
	 * Reads the 20-byte trace header and any extension blocks, then nsamples 4-byte samples. It
	 * sets the per-trace fields and fills the SEG-Y trace header.
	 */
	private void readSegdTrace(RandomAccessFile reader, ChannelSetHeader[][] csd, int identificationCode, int i_tr)
			throws Exception {
		reader.read(bloc1, 0, 20);

		short scan_type = header.convertBCD(bloc1[2]);
		chan_set = header.convertBCD(bloc1[3]);
		trace_num = header.convertBCD(bloc1[4], bloc1[5]);

		// An out-of-range trace, scan type or channel set number is only logged and recorded in
		// err; reading continues.
		if (trace_num <= 0 || trace_num > header.ntraces) {
			String s = "Trace number of the " + i_tr + " trace = " + trace_num;
			err = "\n" + s;
			if (verbose)
				System.out.println(s);
		}

		boolean inRange = true;
		if (scan_type < 1 || scan_type > header.str) {
			inRange = false;
			String s = "Scan Type Number is out of range: " + i_tr + " trace header = " + scan_type
					+ " and Block #1 = " + header.str;
			err = "\n" + s;
			if (verbose)
				System.out.println(s);
		}

		if (chan_set < 1 || chan_set > header.cs) {
			inRange = false;
			String s = "Channel Set Number is out of range:  " + i_tr + " trace header = " + chan_set
					+ " and Block #1 = " + header.cs;
			err = "\n" + s;
			if (verbose)
				System.out.println(s);
		}

		byte2[0] = (byte) 0x00;
		// Byte 9 gives the number of extension blocks that follow.
		byte2[1] = bloc1[9];
		short traceBlocks = ByteUtil.getShort(byte2, 0);

		byte2[0] = (byte) 0x00;
		byte2[0] = bloc1[11];
		ByteUtil.getShort(byte2, 0);

		// tblocks carries over between traces and is logged only when it changes.
		if (tblocks != traceBlocks) {
			tblocks = traceBlocks;
			if (verbose)
				System.out.println("Number of Trace Header Block in Trace Header = " + tblocks);
		}

		if (verbose)
			System.out.print("Trace=" + trace_num + ";");

		int traceSamples = 0;
		// Only the first extension block is decoded: receiver line in bytes 0–2, point in 3–5,
		// index in BCD byte 6, sample count in 7–9 and sensor type in byte 20.
		for (int j = 0; j < tblocks; j++) {
			reader.read(bloc1, 0, 32);

			if (j == 0) {
				byte4[0] = (byte) (bloc1[0] & 0x80);
				byte4[1] = (byte) (bloc1[0] & 0x7f);
				byte4[2] = bloc1[1];
				byte4[3] = bloc1[2];
				rLine = ByteUtil.getInt(byte4, 0);

				byte4[0] = (byte) (bloc1[3] & 0x80);
				byte4[1] = (byte) (bloc1[3] & 0x7f);
				byte4[2] = bloc1[4];
				byte4[3] = bloc1[5];
				rPoint = ByteUtil.getInt(byte4, 0);

				byte4[0] = (byte) 0x00;
				byte4[1] = bloc1[7];
				byte4[2] = bloc1[8];
				byte4[3] = bloc1[9];
				rIndex = header.convertBCD(bloc1[6]);
				traceSamples = ByteUtil.getInt(byte4, 0);

				if (verbose)
					System.out.print("    Receiver:  Line=" + rLine + "    Point=" + rPoint + "    Index=" + rIndex + ";");

				byte4[0] = (byte) 0x00;
				byte4[1] = (byte) 0x00;
				byte4[2] = (byte) 0x00;
				byte4[3] = bloc1[20];
				sensor_type = ByteUtil.getInt(byte4, 0);

				if (verbose)
					System.out.print("    Sensor Type=" + sensor_type);

				// The sample count in the trace header is only reported; header.nsamples alone
				// decides how many bytes are read.
				if (traceSamples != header.nsamples && verbose) {
					System.out.print("    Samples in trace header = " + traceSamples);
				}
			}
		}

		itrs++;
		// Every format is read as 4 bytes per sample.
		reader.read(samples, 0, header.nsamples * 4);
		switch (header.format) {
		case 8038:
			// Decoded values go into bf and are then written back into samples as floats, so the
			// output matches SEG-Y format code 5.
			readF8038(samples, bf, header.nsamples);
			for (int i = 0; i < header.nsamples; i++)
				ByteUtil.putFloat(bf[i], samples, i * 4);
			break;
		case 8048:
			readF8048(samples, bf, header.nsamples);
			for (int i = 0; i < header.nsamples; i++)
				ByteUtil.putFloat(bf[i], samples, i * 4);
			break;
		case 8058:
			// 8058 bytes are already IEEE floats; bf is filled only when logging or viewing, and
			// otherwise keeps the previous trace's values.
			if (!verbose && !viewer)
				break;

			for (int i = 0; i < header.nsamples; i++)
				bf[i] = ByteUtil.getFloat(samples, i * 4);
			break;
		default:
			System.out.println("Data format code is not recognized:" + header.format);
			break;
		}

		// inRange guards the descriptor lookup. A channel type byte of 0x10 marks a real seismic
		// trace; an out-of-range trace gets identification code 3, for this trace only.
		if (inRange) {
			notAux = (csd[scan_type - 1][chan_set - 1].channelType == 0x10);
		} else {
			notAux = false;
			identificationCode = 3;
		}

		if (verbose)
			System.out.print("    Real time trace=" + notAux);

		if (verbose) {
			setMinMaxTraceAmp();
			System.out.println("    Amp[0]=" + bf[0] + "    min=" + minTraceAmp + "    max=" + maxTraceAmp + ";");
		}

		// Writes trace header offsets 0 and 4 (sequence), 8 (field record), 12 (channel), 16
		// (channel set), 28 (identification), 114 and 116 (samples and interval in microseconds),
		// and 156–165 (time stamp). All other bytes stay zero.
		if (sgyBuffer != null) {
			ByteUtil.putInt(itrs, sgyBuffer, 0);
			ByteUtil.putInt(itrs, sgyBuffer, 4);
			ByteUtil.putInt(header.fieldNum, sgyBuffer, 8);
			ByteUtil.putInt(trace_num, sgyBuffer, 12);
			ByteUtil.putInt(chan_set, sgyBuffer, 16);
			ByteUtil.putShort((short) identificationCode, sgyBuffer, 28);
			ByteUtil.putShort2(header.nsamples, sgyBuffer, 114);
			ByteUtil.putShort2(Math.round(header.interval * 1000), sgyBuffer, 116);

			ByteUtil.putShort(header.year, sgyBuffer, 156);
			ByteUtil.putShort(header.days, sgyBuffer, 158);
			ByteUtil.putShort(header.h, sgyBuffer, 160);
			ByteUtil.putShort(header.mi, sgyBuffer, 162);
			ByteUtil.putShort(header.se, sgyBuffer, 164);
		}

	}

	/**
	 * Decodes 32-bit hexadecimal floats: sign bit, 7-bit exponent and 24-bit fraction, with the
	 * value equal to fraction times 2^(4*exp-280). For example, 0x41100000 gives exponent field
	 * 0x41, so 4*65-280 = -20, and fraction 0x100000 = 2^20, so the value is 1.0.
	 */
	private void readF8048(byte[] from, float[] to, int len) {
		int fraction, expo;
		int ex1_4, ex2_4;

		for (int i = 0; i < len; i++) {
			ex1_4 = ByteUtil.getShort(from, i * 4);
			expo = (((ex1_4 >> 6) & 0x1fc) - 280);
			fraction = ex1_4 & 0xff;
			fraction <<= 16;

			ex2_4 = ByteUtil.getShort(from, i * 4 + 2);
			fraction |= (ex2_4) & 0xffff;
			if ((ex1_4 & 0x8000) != 0)
				fraction = -fraction;

			to[i] = (float) (fraction * Math.pow(2, expo));
		}
	}

	// 32-bit integer samples
	private void readF8038(byte[] from, float[] to, int len) {
		int ex1_4, ex2_4;
		long value;

		for (int i = 0; i < len; i++) {
			ex1_4 = ByteUtil.getShort(from, i * 4);
			ex2_4 = ByteUtil.getShort(from, i * 4 + 2);
			// The high word keeps its sign, the low word is zero-extended, so 0xFFFF and 0xFFFE
			// give -2; magnitudes above 2^24 lose precision as float.
			value = (ex1_4 << 16) | ((ex2_4) & 0xffff);
			to[i] = (float) value;
		}
	}

	/**
	 * Holds the fields readSegdFile decodes from one 32-byte channel set descriptor.
	 */
	private class ChannelSetHeader {
		byte scanTypeNumber;
		byte channelSetNumber;
		byte channelType;
		byte scanCode;

		byte efh;
		byte vs;
		byte cab;
		byte ary;

		byte[] mp = new byte[2];
		short cs;
		short af;
		short as;
		short lc;
		short ls;
		short ecs;

		int startTime;
		int endTime;

		short getSamples() {
			return (short) ((scanCode >> 4) & (short) 0x0F);
		}

		/**
		 * readSegdFile treats a non-zero low nibble as meaning the mp bytes carry a gain
		 * multiplier.
		 */
		short getChannelGain() {
			return (short) ((scanCode >> 0) & (short) 0x0F);
		}
	}

	/**
	 * Type 0, or any trace that is not real, gives 3. Types 1–9 map to 11, 12, 14, 13, 16, 12, 14,
	 * 13 and 16, and any other type gives 0.
	 */
	public short getSegyTraceIdentificationCode(int segdType, boolean realTrace) {
		if (segdType == 0 || !realTrace) {
			return 3;
		} else if (segdType == 1) {
			return 11;
		} else if (segdType == 2) {
			return 12;
		} else if (segdType == 3) {
			return 14;
		} else if (segdType == 4) {
			return 13;
		} else if (segdType == 5) {
			return 16;
		} else if (segdType == 6) {
			return 12;
		} else if (segdType == 7) {
			return 14;
		} else if (segdType == 8) {
			return 13;
		} else if (segdType == 9) {
			return 16;
		} else {
			return 0;
		}
	}

}
