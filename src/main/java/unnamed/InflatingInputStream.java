/*
 * Wraps a compressed input stream: each read refills a 512-byte buffer from the source once it is
 * used up and inflates into the caller's buffer, keeping decoder state across calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from an input stream and inflates it on the fly.
 */
public final class InflatingInputStream {
	private DownloadRecord state=new DownloadRecord();  // inflate() state

	private int bufferSize=512;
	private int available=0;

	private byte[] buffer=new byte[bufferSize];


	private boolean finished;


	private InputStream input=null;
	private boolean eof=false;


	public InflatingInputStream(InputStream in) {
		this(in, false);
	}


	private InflatingInputStream(InputStream in, boolean noWrap) {
		super();		
		this.input=in;
			
      state.inflateState=new DownloadPart();		
		// The public constructor passes false, so the decoder gets window value 15.
		state.inflateState.init(state, noWrap ? -15 : 15);
		finished = false;
		state.nextIn=buffer;
		state.nextInIndex=0;
		state.availIn=0;
	}

	public final int read(byte[] buffer, int offset, int size) throws IOException {
		int err;


		state.nextOut=buffer;
		state.nextOutIndex=offset;
		state.availOut=size;

		// Loops until at least one byte is written or the status is nonzero; a partial fill is
		// returned as a count, and -1 only when nothing was written.
		do {
			// A -1 from the source is stored as zero available bytes plus the eof flag.
			if(state.availIn==0 && !eof) {
				state.nextInIndex=0;
				state.availIn=input.read(this.buffer, 0, bufferSize);
				if(state.availIn==-1) {
					state.availIn=0;
					eof=true;
				}
			}

			err=(state.inflateState==null ? -2 : DownloadPart.inflate(state, 0));

			// Status -5 with no input left means nothing more can come out, so it is reported as
			// end of stream.
			if(eof && err==-5) {
				return -1;
			}
			if(err!=0 && err!=1) {
				throw new ProtocolIOException("in"+"flating: "+state.msg);
			}

			if((eof || err==1) && state.availOut==size) {
				return -1;
			}
		} while(state.availOut==size && err==0);

		return size-state.availOut;
	}
}
