/*
 * Converts SEG-D shot records into one SEG-Y file of 4-byte IEEE floats on a background thread.
 * The input is one SEG-D file, or a .txt list naming several. run() first reserves the 3600-byte
 * SEG-Y header area. For each input and each shot record it walks the general header blocks,
 * channel set headers and skipped skew, extended and external blocks. It then reads every trace's
 * header, extension blocks and samples, converts them with readF8038 or readF8048, and appends
 * each trace behind a 240-byte trace header. After the last input it writes the textual and binary
 * header fields back into the reserved area. The header field holds the general header of the
 * input being read, and the trace counter itrs runs across all inputs and shots.
 */
package com.torvatec.segy;

import com.torvatec.segd.SegdGeneralHeader;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Extends Thread, so the conversion runs in run() on the thread that start() creates, and it
 * reports through standard output and Swing dialogs instead of return values.
 */
public class SEGD2SEGY extends Thread
{
	/**
	 * Shift and mask that split a byte into its high and low 4-bit nibbles for the BCD and packed
	 * fields below.
	 */
	final static int BIT_SHIFT = 4;
	final static int BIT_MASK = 0x0F;
	/**
	 * When header.z_r1 equals this value, run() skips the sample count derived from record length.
	 */
	static int BCD_FFF = 0x0681;
	static int REC_L = 0x14014;
	/**
	 * Either a SEG-D path or a .txt list path; it is also the base for the derived output name
	 * when output is null.
	 */
	String name = null;
	String output;
	boolean verbose = false;
	/**
	 * General header of the first input as parsed by the caller; run() replaces it with a newly
	 * read one for each later list entry.
	 */
	SegdGeneralHeader header;

	//-------------------------------------------------------------------------
	class GeneralHeader
	{
		short pa16;
		short bn18;	// block number
		short ss19;
		short pc14;
		short vt15;
		/**
		 * Source line from the second-and-later general header blocks; the sign bit of the first
		 * source byte goes into the top byte of the int and the remaining seven bits into the next
		 * byte.
		 */
		int sline3;
		int spoint8;
		int sindex13;
	}

	//-------------------------------------------------------------------------
	class ChannelSetHeader
	{
		byte st;   // 0 -- Scan Type Identification Number (N)
		byte cn;   // 0  -- Channel Set Number
		byte c;   // 0  -- Channel Type Code
		byte sc;   // 0  -- Samples/Channel ,Gain

		byte efh;	// Extended Header Blocks
		byte vs;		// Vibroseis Sweep Code
		byte cab;
		byte ary;

		short cs; 	// Channel Set (C)
		short af, as;
		short lc, ls;
		short ecs;

		/**
		 * The two gain multiplier bytes in file order; run() picks the low byte and the
		 * sign-bearing byte through imp0 and imp1.
		 */
		byte[] mp = new byte[2]; // Channel gain multiplier bytes
		/**
		 * tf and te are read from bytes 2-3 and 4-5; run() takes twice their difference as the
		 * record span used to compute samples per trace.
		 */
		int tf; 	// 0  -- Time of First Sample
		int te; 	// 0 -- Time of End of Valid Data

		// high nibble of sc
		short getSamples()
		{
			return (short)((sc >> BIT_SHIFT) & BIT_MASK);
		}

		// low nibble of sc
		short getChannelGain()
		{
			// A nonzero low nibble turns on the gain multiplier for the whole conversion.
			return (short)(sc & BIT_MASK);
		}
	}

	// -------------------------------------------------------------------------
	// given file name.
	public SEGD2SEGY(String sgdname,
					 boolean ver,
					 String out,
					 SegdGeneralHeader head)
	{
		name = sgdname;
		verbose = ver;
		header = head;
		output = out;
	}

// -----------------------------------------------------------------------------
	public void run()
	{
		try
		{
			ArrayList<String> segdnames = new ArrayList<String>();
			// In a list file each line names a SEG-D file, and the first blank line ends the list.
			// A name not found as given is resolved against the list's directory, so line "a.segd"
			// in /data/list.txt becomes /data/a.segd.
			if(name.endsWith(".txt"))
			{
				LineNumberReader txtreader = new LineNumberReader(new FileReader(name));
				String line = txtreader.readLine();
				while(line != null)
				{
					String input = line.trim();
					if(input.length() == 0) break;
					if(!(new File(input)).exists())
						input = (new File(name)).getParent() + File.separator + input;
					segdnames.add(input);
					line = txtreader.readLine();
				}
				txtreader.close();
			}
			else
				segdnames.add(name);

			// Index of the low multiplier byte (imp0) and of the byte holding the sign and high
			// seven bits (imp1); the two matched header shapes below swap them.
			int imp0=0, imp1=1;
			// All zeros when first written, to reserve 3200 text plus 400 binary header bytes. It
			// is later reused as the 240-byte trace header, where only bytes 0-19 and 114-117 are
			// ever set.
			byte[] sgyBuffer = new byte[3600];
			boolean gain = false;
			boolean applyGain = true;
			double gainValue = 1.0;

			if(output == null)
			{
				// "shot.segd" becomes "shot.sgy"; a name without ".segd", such as "shot.dat",
				// becomes "shot.dat.sgy".
				output = name.replace(".segd", ".sgy");
				if(output.equals(name)) output = name + ".sgy";
			}
			File file = new File( output );

			// Deleting first matters because "rw" mode does not truncate, so a longer old file
			// would keep stale bytes past the new end.
			if ( file.exists() )
			{
				file.delete();
			}

			RandomAccessFile segyWriter = new RandomAccessFile(output, "rw");

			segyWriter.seek( 0 );
			segyWriter.write( sgyBuffer, 0, 3600 );

			byte[] bloc1 = new byte[32];
			// ns is reset for each shot from the channel set header, but the value from the last
			// shot is what goes into the binary header.
			int itrs=0, ns=0;
			int shots = 0;

			try
			{
			for(int d=0; d<segdnames.size(); d++)
			{
				// Missing inputs are skipped without a message; from the second file on, its own
				// general header is parsed before reading.
				if(!new File(segdnames.get(d)).exists()) continue;
				if(d > 0)
				{
					header = new SegdGeneralHeader();
					header.readSegdHeader(segdnames.get(d), false);
				}

				RandomAccessFile reader = new RandomAccessFile(segdnames.get(d),"r");
				try
				{
				reader.seek( 0 );
				long total = reader.length();
				long current = 0;

				// Each pass consumes one complete shot record, and the loop ends once the file
				// pointer reaches the file length.
				while( current < total )
				{
					// Consumes general header block 1, whose fields are already in header.
					reader.read( bloc1 );
					boolean isSN358 = false, isSN368=false;
					short ngh = header.block;
					if(header.mcode.startsWith("13"))
					{
						// The flags are set only for exact matches: block 2 with str 2, sk 8, ex 8
						// and cs 12, or block 9 with str 1, sk 76, ex 11, cs 44 and ec 99.
						isSN358 = ngh==2? (header.str==2 && header.sk==8 && header.ex== 8 && header.cs==12):false;
						isSN368 = ngh==9? (header.str==1 && header.sk==76 && header.ex==11 && header.cs==44 && header.ec==99) : false;
						if(verbose) System.out.println("Special case for Sercel Data, use 358header:" + Boolean.toString(isSN358)+ Boolean.toString(isSN368));

						if(isSN358 || isSN368)
						{
							imp0 = 1;
							imp1 = 0;
						}
					}

					int nsamp_hdr1=0, nsamp_hdr2=0, nsamp_hdr358=0;
					//----------------------------------------------------------
					int hdr1_r = header.z_r1;
					// Record length is doubled and then scaled. For example, a doubled value of 8
					// with interval 2 gives 8*512*16/20 + 1 = 3277. It only sets ns if no earlier
					// shot did.
					if(hdr1_r != BCD_FFF && (int)header.interval != 0)
					{
						hdr1_r *= 2;	// hdr is one way record length
						nsamp_hdr1 = (int)(hdr1_r * 512 * 16 / (10.0f * header.interval))+1;
						if((ns==0)) ns = nsamp_hdr1;
						if(verbose) System.out.println("\tSamples from Header Interval: " + ns);
					}

					int ngt=0;
					//----------------------------------------------------------
					if(isSN358)
					{
						if(nsamp_hdr358 != 0) ns = nsamp_hdr358;
						if(verbose) System.out.println("\tCalculate Samples from isSN358: " + ns);
						reader.read( bloc1 );  // skip block 2
						reader.read( bloc1 );  // skip block 3
					}
					else
					for(int i=0; i<ngh; i++)
					{
						reader.read( bloc1 );
						if(i == 0)
						{
							ngt = ByteUtil.getShort(bloc1, 12);

							System.out.println("SEGD-Version: " + bloc1[10] + "." + bloc1[11]);

							// For revision 1 the sample count is built from bytes 15-17 as byte17
							// + 1 + 256*byte16 + 256*byte15*16/interval, and it replaces ns when
							// positive.
							if(bloc1[10] == 1)
							{
								byte[] byte2 = new byte[2];
								if((header.z_r1 != BCD_FFF && (int)header.interval != 0))
								{
									byte2[0] = 0;
									byte2[1] = bloc1[17];
									nsamp_hdr2 = ByteUtil.getShort( byte2, 0 )+1;
									byte2[1] = bloc1[16];
									nsamp_hdr2 += 256*ByteUtil.getShort( byte2, 0 );
									byte2[1] = bloc1[15];
									nsamp_hdr2 += (256*ByteUtil.getShort( byte2, 0 )*16/header.interval);
								}
								else
									nsamp_hdr2 = 0;

								if(nsamp_hdr2 > 0)
									ns = nsamp_hdr2;

								byte2[0] = bloc1[3];
								byte2[1] = bloc1[4];
								// A one-byte count of 255 means the real count is in this block,
								// bytes 3-4 for cs, 5-6 for ec and 7-8 for ex.
								if(header.cs == 255)
									header.cs = ByteUtil.getShort( byte2, 0 );
								byte2[0] = bloc1[5];
								byte2[1] = bloc1[6];
								if(header.ec == 255)
									header.ec = ByteUtil.getShort( byte2, 0 );
								byte2[0] = bloc1[7];
								byte2[1] = bloc1[8];
								if(header.ex == 255)
									header.ex = ByteUtil.getShort( byte2, 0 );

								if(verbose) System.out.println("\tSamples from General Header : " + ns
															   + " new cs " + header.cs);
							}
						}

						else
						{
							GeneralHeader ghn = new GeneralHeader();
							byte[] byte4 = new byte[4];
							byte4[0] = (byte)(bloc1[3] & 0x80);
							byte4[1] = (byte)(bloc1[3] & 0x7F);
							byte4[2] = bloc1[4];
							byte4[3] = bloc1[5];
							ghn.sline3 = ByteUtil.getInt( byte4, 0 ); // three bytes

							byte4[0] = (byte)(bloc1[8] & 0x80);
							byte4[1] = (byte)(bloc1[8] & 0x7F);
							byte4[2] = bloc1[9];
							byte4[3] = bloc1[10];
							ghn.spoint8 = ByteUtil.getInt( byte4, 0 ); // three bytes

							if(verbose) System.out.println("Source Line# " + ghn.sline3 +
														   " Source Point# " + ghn.spoint8);
						}
					}

					// One 32-byte header per scan type and channel set. The channel counts in
					// bytes 8-9 are BCD and are summed into n_chan; for example, 0x01 0x20 adds
					// 120 traces.
					ChannelSetHeader[][] csd = new ChannelSetHeader[header.str][header.cs];
					int n_chan = 0;
					for(int i_scan=0; i_scan<header.str; i_scan++)
					{
						for(int i_cs=0; i_cs<header.cs; i_cs++)
						{
							reader.read( bloc1 );
							csd[i_scan][i_cs] = new ChannelSetHeader();

							csd[i_scan][i_cs].st  = bloc1[0];	// Scan Type Identification Number(H)
							csd[i_scan][i_cs].cn  = bloc1[1];	// Channel Set Number (H)

							byte[] byte4 = new byte[4];
							byte4[0] = 0;
							byte4[1] = 0;
							byte4[2] = bloc1[2];
							byte4[3] = bloc1[3];
							csd[i_scan][i_cs].tf  = ByteUtil.getInt( byte4, 0 );
							byte4[0] = 0;
							byte4[1] = 0;
							byte4[2] = bloc1[4];
							byte4[3] = bloc1[5];

							csd[i_scan][i_cs].mp[0]= bloc1[6];
							csd[i_scan][i_cs].mp[1]= bloc1[7];

							csd[i_scan][i_cs].te  = ByteUtil.getInt( byte4, 0 );

							n_chan += convertBCD(bloc1[8], bloc1[9]);
							csd[i_scan][i_cs].c    = bloc1[10];	//  Channel Type, (H)
							csd[i_scan][i_cs].sc   = bloc1[11];	// Samples/Channel,Channel Gain

							// Only the first channel set decides gain and ns. For example, tf 0,
							// te 1000 and interval 2 give range 2000 and ns 1001, overriding any
							// earlier count.
							if(i_scan==0 && i_cs==0)
							{
								System.out.println("\tChannel type (1=Seismic, 3=Uphole, 8=Unfiltered, 9=filtered): " +
												   (csd[i_scan][i_cs].c >> 4 & BIT_MASK));
								gain = (csd[i_scan][i_cs].getChannelGain() > 0);
								int range = 2*(csd[i_scan][i_cs].te - csd[i_scan][i_cs].tf);
								ns = (int)(range/header.interval) + 1;

								if(gain)
								{
									// The multiplier is a 15-bit magnitude over 1024 with a sign
									// bit, and the gain is 2 to that power. A high byte 0x08 and
									// low byte 0x00 give 2048/1024 = 2, so every sample is
									// multiplied by 4.
									double mp = (float)(((csd[i_scan][i_cs].mp[imp1] & 0x7F) << 8) |
														(csd[i_scan][i_cs].mp[imp0] & 0xFF))/1024.0;
									if((csd[i_scan][i_cs].mp[imp1] & 0x80) != 0)
										mp *= -1.0;

									gainValue = Math.pow(2,mp);
									System.out.println("\tChannel Gain Multiplier value : " + gainValue);
								}

							}

						}

						// Skew blocks follow each scan type's channel sets, and their content is
						// ignored.
						for(int i_ss=0; i_ss<header.sk; i_ss++)
							reader.read( bloc1 );
					}

					for(int j=0; j<header.ec; j++)	// xtended channel data
						reader.read( bloc1 );

					for(int j=0; j<header.ex; j++)		// extended header
						reader.read( bloc1 );

					// With vblock 1 the verbose progress count prints after every trace.
					int vblock = 1;
					int blocks = 0;
					if(verbose)
						System.out.println("Number of Traces: " + n_chan + " in shot " + Integer.toString(shots+1));

					for(int i_tr=0; i_tr<n_chan; i_tr++)
					{
						// Format codes below 8000 stop trace reading for this shot, but the
						// trailer blocks and the next shot are still read.
						if(header.format < 8000 )
						{
							JOptionPane.showMessageDialog(null,
														  "multiplexed data not yet implemented\nSend email to support@terravox.example",
														  "Error", JOptionPane.ERROR_MESSAGE);
							break;
						}

						//trace header

						reader.read( bloc1, 0, 20 );
						// The 20-byte trace header gives the BCD channel set in byte 3, the BCD
						// trace number in bytes 4-5 and the extension block count in byte 9.
						short blk = convertBCD(bloc1[2]);
						short chan_set = convertBCD(bloc1[3]); // channel set number
						int trace_num = convertBCD(bloc1[4], bloc1[5]);// trace number

						byte[] byte2 = new byte[2];
						byte2[0] = 0;
						byte2[1] = bloc1[9];
						short the = ByteUtil.getShort( byte2, 0 );// trace header extension blocks

						if(verbose) System.out.print("Trace#number  : "
													 + trace_num + " THE Blocks " + the + " ; ");

						byte2[0] = 0;
						byte2[0] = bloc1[11];
						blk = ByteUtil.getShort(byte2, 0);

						// The extension block count from the first trace of a shot is reused for
						// every later trace of that shot, since blocks is reset only per shot.
						if(blocks == 0)
							blocks = the;

						// Receiver line and point are decoded only for verbose output; every
						// extension block is otherwise skipped.
						for(int j=0; j<blocks; j++) // trace header extension blocks
						{
							reader.read( bloc1, 0, 32 );
							byte[] byte4 = new byte[4];
							byte4[0] = (byte)(bloc1[0] & 0x80);
							byte4[1] = (byte)(bloc1[0] & 0x7F);
							byte4[2] = bloc1[1];
							byte4[3] = bloc1[2];
							String line = Integer.toString(ByteUtil.getInt( byte4, 0 )); //receiver line
							byte4[0] = (byte)(bloc1[3] & 0x80);
							byte4[1] = (byte)(bloc1[3] & 0x7F);
							byte4[2] = bloc1[4];
							byte4[3] = bloc1[5];
							String point = Integer.toString(ByteUtil.getInt( byte4, 0 )); //receiver point
							byte4[0] = 0;
							byte4[1] = bloc1[7];
							byte4[2] = bloc1[8];
							byte4[3] = bloc1[9];
							int dpoint = ByteUtil.getInt( byte4, 0 );

							if(verbose && j==0)
								System.out.print("R Line# " + line + " R Point# " + point + "; ");
						}

						itrs++;

						if(verbose && itrs%vblock==0)
							System.out.print(itrs + " traces from tape ");

						// Every format is read as 4 bytes per sample, and the samples are
						// converted in place so the same array is written out.
						byte[] samples = new byte[ns*4];
						reader.read(samples);

						// 8038 and 8048 are rewritten as floats; 8058 bytes pass through
						// unchanged; any other code passes through with a message.
						switch(header.format)
						{
							case 8038:
								float[] bf = new float[ns];
								readF8038(samples, bf, ns);
								for(int i=0; i<ns; i++)
									ByteUtil.putFloat(bf[i],samples, i*4);
								break;

							case 8048:
								bf = new float[ns];
								readF8048(samples, bf, ns);
								for(int i=0; i<ns; i++)
									ByteUtil.putFloat(bf[i],samples, i*4);
								break;

							case 8058:
								if(verbose)
									System.out.println(ns + " AMP: " + ByteUtil.getFloat(samples, 0));
								break;
							default:
								System.out.println("Data format code is not recognized:" + header.format);
						}

						if(gain && applyGain)
						{
							// The float view shares the samples array, so scaling changes the
							// bytes written below; ByteBuffer reads big-endian by default.
							FloatBuffer fb = ByteBuffer.wrap(samples).asFloatBuffer();
							for( int t=0;t<ns; t++)
							{
								float old = fb.get( t );
								fb.put( t, (float) (old*gainValue) );
							}
							fb = null;
						}

						// Bytes 0 and 4 get the running trace count, 8 the field record, 12 the
						// trace number and 16 the channel set. Bytes 114-117 hold the sample count
						// and the interval times 1000, as short values.
						ByteUtil.putInt( itrs, sgyBuffer, 0);
						ByteUtil.putInt( itrs, sgyBuffer, 4);
						ByteUtil.putInt( header.fieldNum, sgyBuffer, 8);
						ByteUtil.putInt( trace_num, sgyBuffer, 12);
						ByteUtil.putInt( chan_set, sgyBuffer, 16);
						ByteUtil.putShort( (short)ns, sgyBuffer, 114);
						ByteUtil.putShort( (short)(header.interval*1000), sgyBuffer, 116);
						if(segyWriter != null) segyWriter.write(sgyBuffer, 0, 240);
						if(segyWriter != null) segyWriter.write(samples);
					}

					// Trailer blocks counted by ngt are read and skipped after the traces.
					for(int j=0; j<ngt; j++) // trailer stanza
					{
						reader.read( bloc1, 0, 32 );
						if(verbose)
							System.out.println("Trailer :"
											   +Boolean.toString(((bloc1[10] >> BIT_SHIFT) & BIT_MASK & 0x30)==0));
					}

					current = reader.getFilePointer();
					shots++;
					if( current >= total )
					{
						System.out.println( "End of File " + shots );
						break;
					}

				}

				}
				finally
				{
					reader.close();
				}
			}


			if(segyWriter!= null)
			{
				// Text lines for the textual header; the seek that follows places the binary
				// fields no matter where EBCDICWriter leaves the pointer.
				String[] ebcdHeader =
					{
					    "                    Terravox SEG-D To SEG-Y FORMAT DESCRIPTION",
					    " ",
					    "FORMAT: IEEE FLOAT",
					    " ",
					    "BYTES:  ITEM            BYTES: ITEM            BYTES: ITEM",
					    "  9- 12 FFID            13- 16 CHAN NUM        17- 20 Shot ID",
					    " 71- 72 Scalar          73- 76 Shot X          77- 80 Shot Y",
					    " 81- 84 Receiver X      85- 88 Receiver Y     117-118 Sample Interval",
					    "181-184 Inline Number  185-188 Xline Number",
					    "END EBCDIC"
					};

				EBCDICWriter.write( segyWriter, ebcdHeader );

				// Binary header fields from offset 3212 on: trace counts, interval twice, ns
				// twice, then format code 5, which SEG-Y defines as 4-byte IEEE float. writeShort
				// keeps only the low 16 bits of itrs.
				segyWriter.seek(3200+12);
				segyWriter.writeShort( itrs ); // *FFIDs
				segyWriter.writeShort( itrs ); // *Ensemble

				segyWriter.writeShort((short)(header.interval*1000));
				segyWriter.writeShort((short)(header.interval*1000));

				segyWriter.writeShort( ns ); // *Samples per Trace
				segyWriter.writeShort( ns ); // Samples per Trace
				segyWriter.writeShort( 5 );
				// Closed and nulled here, so the finally block does not close it a second time.
				segyWriter.close();
				segyWriter = null;
			}
			}
			finally
			{
				if(segyWriter != null) segyWriter.close();
			}

			if(header == null)
				JOptionPane.showMessageDialog(null, "Fail to convert", "Error", JOptionPane.ERROR_MESSAGE);
			else
				JOptionPane.showMessageDialog(null, "SEGD Format Code is " + header.format + "\n"
											  + "Number of shots " + shots + "  Number of traces " + itrs + "\n"
											  + "Conversion has been completed."
											 );

			// Cleared so a later run on this object cannot reuse the last input's header.
			header = null;

		}
		catch(FileNotFoundException e)
		{
			// I/O failures only print a stack trace and show no dialog.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

//-----------------------------------------------------------------------------------------
	private int convertBCD(byte b0, byte b1)
	{
		// Four BCD digits, high nibble first, so 0x12 0x34 gives 1234; nibbles above 9 are not
		// rejected here.
		int val = 0;
		val += 1000*((b0 >> BIT_SHIFT) & BIT_MASK);
		val += 100*(b0 & BIT_MASK);
		val += 10*((b1 >> BIT_SHIFT) & BIT_MASK);
		val += b1 & BIT_MASK;

		return val;
	}

//-----------------------------------------------------------------------------------------
	protected String decodeAsString( byte[] bytes )
	{
		// Two characters per byte, so {0x25} gives "25", and any nibble above 9 throws through
		// checkByteValue.
		char[] chars = new char[bytes.length << 1];
		decodeBytes( bytes, chars );
		return String.valueOf( chars );
	}

//-----------------------------------------------------------------------------------------
	private void decodeBytes( byte[] bytes, char[] chars )
	{
		int i = 0;
		for ( byte value : bytes )
		{
			chars[i++] = decodeByte( ( byte ) ( BIT_MASK & ( value >> BIT_SHIFT ) ) );
			chars[i++] = decodeByte( ( byte ) ( BIT_MASK & value ) );
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------
	private short convertBCD(byte b1)
	{
		// Two BCD digits, so 0x47 gives 47.
		short val=0;
		val += 10*((b1 >> BIT_SHIFT) & BIT_MASK);
		val += b1 & BIT_MASK;

		return val;
	}

//-----------------------------------------------------------------------------------------
	private char decodeByte( byte byteValue )
	{
		checkByteValue( byteValue );
		return ( char ) ( '0' + byteValue );
	}

	//---------------------------------------------------------------------------------------------------------------------------
	protected final void checkByteValue( byte byteValue )
	{
		if ( byteValue >= 0 && byteValue <= 9 )
		{
			return;
		}
		throw new IllegalArgumentException( "Byte value is out of range" );
	}

//-----------------------------------------------------------------------------------------
	private void readF8058( RandomAccessFile file, int ns )
		throws IOException
	{
		// Reads ns big-endian floats straight from the file, printing every thousandth one.
		float v = 0f;
		for ( int i = 0; i < ns; i++ )
		{
			v = file.readFloat();
			if ( i % 1000 == 0 )
				System.out.println( "\t  AMP :" + v );
		}
	}


//--------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Converts demux trace data from Demux_Trace_Format 8048 to floating
	 * point, with 4-byte length per data point. The sign and exponent
	 * are taken from the first two bytes, the 24-bit fraction from the
	 * low byte of the first word and the second word.
	 */
	private void readF8048(byte b4[], float limit[], int ns)
	{
		for(int i = 0; i < ns; i++)
		{
			int ex1_4 = ByteUtil.getShort(b4, i * 4);
			// For example, a first word of 0x4110 and second of 0x0000 give exponent 260-280 = -20
			// and fraction 0x100000, so the value is 2^20 * 2^-20 = 1.0.
			int expo = ex1_4 >> 6 & 0x1fc;
			expo -= 280;
			int fraction = ex1_4 & 0xff;
			fraction <<= 16;
			fraction |= ByteUtil.getShort(b4, i * 4 + 2) & 0xffff;

			if((ex1_4 & 0x8000) != 0)
				fraction = -fraction;

			limit[i] = (float)(fraction * Math.pow(2, expo));
		}
	}


	/**
	 * Converts demux trace data from Demux_Trace_Format 8038 to floating
	 * point. Each data point is a 4-byte integer built from two
	 * consecutive 16-bit words.
	 */

	private void readF8038(byte b4[], float limit[], int ns)
	{
		for(int i = 0; i < ns; i++)
		{
			int ex1_4 = ByteUtil.getShort(b4, i * 4);
			int ex2_4 = ByteUtil.getShort(b4, i * 4 + 2);
			// Shift binds tighter than OR, so words 0x0001 and 0x0002 give 65538, and a negative
			// first word keeps its sign.
			long value = ex1_4 << 16 | ex2_4 & 0xffff;
			limit[i] = value;
		}

	}

}
