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
			
      state.link=new DownloadPart();		
		state.link.init(state, noWrap ? -15 : 15);
		finished = false;
		state.buffer=buffer;
		state.partIndex=0;
		state.partSize=0;
	}

	public final int read(byte[] buffer, int offset, int size) throws IOException {
		int err;


		state.checksum=buffer;
		state.retries=offset;
		state.state=size;

		do {
			if(state.partSize==0 && !eof) {
				state.partIndex=0;
				state.partSize=input.read(this.buffer, 0, bufferSize);
				if(state.partSize==-1) {
					state.partSize=0;
					eof=true;
				}
			}

			err=(state.link==null ? -2 : DownloadPart.inflate(state, 0));

			if(eof && err==-5) {
				return -1;
			}
			if(err!=0 && err!=1) {
				throw new ProtocolIOException("in"+"flating: "+state.fileName);
			}

			if((eof || err==1) && state.state==size) {
				return -1;
			}
		} while(state.state==size && err==0);

		return size-state.state;
	}
}
