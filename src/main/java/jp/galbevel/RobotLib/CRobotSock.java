/*
 * Talks to a server on localhost port 6498 over TCP, using a line-based text protocol that writes
 * and reads bytes at hex addresses. The typed helpers turn values into little-endian bytes and
 * back. All of them go through write, which sends "w addr b0 b1 ...", or read, which sends "R addr
 * size" and parses a one-line hex reply. On failure both call connect and retry. Both are
 * synchronized, so command and reply exchanges never interleave on the shared streams. With no
 * connection, the first send fails and triggers connect, so the link is opened lazily.
 */
package jp.galbevel.RobotLib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class CRobotSock {
	//ソケット接続関連
	static final String TAG = "CRobotSock";
	static final String server ="localhost";
	static final int serverPort = 6498;
	
	/**
	 * connect replaces the socket and its streams together, and disconnect closes them and sets
	 * them to null; read and write use m_input and m_output directly.
	 */
	volatile Socket m_socket = null;
	volatile InputStream m_input = null; 
	volatile OutputStream m_output = null;
	volatile BufferedReader m_br = null;

	/**
	 * Idle timeout for each reply line; the wait restarts whenever more bytes arrive.
	 */
	public int Timeout_msec = 1000;
	
	public boolean Conected = false;
	/**
	 * Attempt count used by write and at both loop levels of read, so one read can send its
	 * command several times.
	 */
	static final int retrymax = 3;
	static final String ENDDEL = "\n";
	
	/**
	 * Any previous connection is torn down first, so this also serves as the reconnect step after
	 * a failed send. Bytes already waiting on the new stream are read and discarded, so they are
	 * not mixed into the next reply line.
	 */
	public boolean connect() {
		disconnect();
		
		try {
            m_socket = new Socket(server, serverPort);
            m_input = m_socket.getInputStream();
            m_br = new BufferedReader(new InputStreamReader(m_input));
            m_output = m_socket.getOutputStream();

            CRobotUtil.Log(TAG, "Connected server");
            Conected = true;


		} catch (Exception e){
			CRobotUtil.Log(TAG, "Connection Error");
            return false;

		}

		String rcvstr = "";
		try {
			while (m_input.available() > 0) {
				int size = m_input.available();
				byte[] temp = new byte[size];

				int rcvsize = m_input.read(temp, 0, size);
				if (rcvsize > 0) {
					rcvstr += new String(temp, "UTF-8");
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			return false;

		}
		return true;
	}
	
	/**
	 * Each close has its own try, so a null field from a connection that was never opened does not
	 * skip the remaining closes; Conected is cleared in every case.
	 */
	public void disconnect(){
		
		try{
			m_br.close();
			m_br = null;
		}catch (Exception e){
		}
		
		try{
			m_input.close();
			m_input = null;
		}catch (Exception e){
		}

		try{
			m_output.close();
			m_output = null;
		}catch (Exception e){
		}

		try{
			m_socket.close();
			m_socket = null;
		}catch (Exception e){
		}
		
		Conected = false;
	}
	
	/**
	 * Sends all four bytes, least significant first; 0x01020304 goes out as 04 03 02 01.
	 */
	public boolean writeS32(Integer addr,Integer value){
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putInt(value).array();
		
		return write(addr, data,data.length);
	}
	
	/**
	 * Values outside 0..0xffffffff are rejected without sending. The long fills 8 little-endian
	 * bytes and only the first 4 are sent, which are its low 32 bits.
	 */
	public boolean writeU32(Integer addr,Long value){
		if(value > 0xffffffffL || value < 0){
			CRobotUtil.Log(TAG, "write unsigned int size over error");		
			return false;
		}
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putLong(value).array();
		
		return write(addr, data,4);
	}
	
	/**
	 * Only the two low bytes are sent, so values outside the short range wrap: 70000 (0x11170)
	 * goes out as 70 11.
	 */
	public boolean writeS16(Integer addr,Integer value){
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putInt(value).array();
		
		return write(addr, data,2);
	}
	
	/**
	 * length sets the buffer size in elements, and each short becomes two little-endian bytes in
	 * order.
	 */
	public boolean writeS16(Integer addr,short[] values,Integer length){
		byte[] senddata = new byte[length*2];
		int i = 0;
		for(short v : values)
		{
			ByteBuffer buffer = ByteBuffer.allocate(2);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			byte[] ds = buffer.putShort(v).array();
			senddata[i] = ds[0]; i++;
			senddata[i] = ds[1]; i++;
		}
		
		return write(addr, senddata,senddata.length);
	}
	
	/**
	 * Out-of-range values send nothing; 0x1234 goes out as 34 12.
	 */
	public boolean writeU16(Integer addr,Integer value){
		if(value > 0xffff || value < 0){
			CRobotUtil.Log(TAG, "write unsigned short size over error");		
			return false;
		}
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putInt(value).array();
		
		return write(addr, data,2);
	}
	/**
	 * Each element is range-checked as it is packed, and the first bad value returns false before
	 * anything is sent.
	 */
	public boolean writeU16(Integer addr,int[] values,Integer length){
		byte[] senddata = new byte[length*2];
		int i = 0;
		for(Integer v : values)
		{
			if(v > 0xffff || v < 0){
				CRobotUtil.Log(TAG, "write unsigned short size over error");	
				return false;		
			}
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			byte[] ds = buffer.putInt(v).array();
			senddata[i] = ds[0]; i++;
			senddata[i] = ds[1]; i++;
		}
		
		return write(addr, senddata,senddata.length);
	}
	
	/**
	 * Only the lowest byte is sent, so -1 becomes ff and 300 (0x12c) becomes 2c.
	 */
	public boolean writeS8(Integer addr,Integer value){
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putInt(value).array();
		
		return write(addr, data,1);		
	}
	
	public boolean writeU8(Integer addr,Integer value){
		
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		byte[] data = buffer.putInt(value).array();
		
		return write(addr, data,1);
	}
	
	public boolean writeU8(Integer addr,byte[] values,Integer size){
		return write(addr, values,size);
	}
	
	public Integer readS32(Integer addr){
		Byte[] data = read(addr, 4);
		if(data == null) return null;
		
		byte[] bytes = new byte[data.length];
		for(int i = 0;i < data.length;i++) bytes[i] = data[i];
    	ByteBuffer buffer = ByteBuffer.wrap(bytes);
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	return buffer.getInt();
	}
	
	/**
	 * Negative results get 2^32 added, so -1 becomes 4294967295.
	 */
	public Long readU32(Integer addr){
		Integer value = readS32(addr);
		
		if(value == null) return null;
		
		if(value >= 0) return (long)value;
		else return 0x100000000L + value;
	}
	
	public Short readS16(Integer addr){
		Byte[] data = read(addr, 2);
		if(data == null) return null;
		
		byte[] bytes = new byte[data.length];
		for(int i = 0;i < data.length;i++) bytes[i] = data[i];
    	ByteBuffer buffer = ByteBuffer.wrap(bytes);
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	
    	return buffer.getShort();
	}
	/**
	 * Requests 2*length bytes in one read and decodes each consecutive pair as little-endian.
	 */
	public Short[] readS16(Integer addr,Integer length){
		Byte[] data = read(addr, 2*length);
		if(data == null) return null;
		
		Short[] sdata = new Short[length];
		for(int i = 0;i < length;i ++)
		{
			byte[] bdata = new byte[2];
			bdata[0] = data[i * 2];
			bdata[1] = data[i * 2 + 1];
			ByteBuffer buffer = ByteBuffer.wrap(bdata);
	    	buffer.order(ByteOrder.LITTLE_ENDIAN);
	    	sdata[i] = buffer.getShort();
		}
		return sdata;
	}
	
	/**
	 * Negative results get 0x10000 added, so -2 becomes 65534.
	 */
	public Integer readU16(Integer addr){
		Short value = readS16(addr);
		
		if(value == null) return null;
		
		if(value >= 0) return (int)value;
		else return 0x10000 + value;
	}
	
	/**
	 * Each pair is padded with two zero high bytes before decoding, so every result lies in
	 * 0..65535 with no sign extension.
	 */
	public Integer[] readU16(Integer addr,Integer length){
		Byte[] data = read(addr, 2*length);
		if(data == null) return null;
		
		Integer[] sdata = new Integer[length];
		for(int i = 0;i < length;i ++)
		{
			byte[] bdata = new byte[4];
			bdata[0] = data[i * 2];
			bdata[1] = data[i * 2 + 1];
			bdata[2] = 0;
			bdata[3] = 0;
			ByteBuffer buffer = ByteBuffer.wrap(bdata);
	    	buffer.order(ByteOrder.LITTLE_ENDIAN);
	    	sdata[i] = buffer.getInt();
		}
		return sdata;
	}
	
	public Character readS8(Integer addr){
		Byte[] data = read(addr, 1);
		if(data == null) return null;
		
		return new Character((char)(data[0].byteValue()));
	}
	
	public Byte readU8(Integer addr){
		Byte[] data = read(addr, 1);
		if(data == null) return null;
		
		return data[0];
	}
	
	public Byte[] readU8(Integer addr,Integer size){
		Byte[] data = read(addr, size);
		if(data == null) return null;
		
		Byte[] values = new Byte[size]; 
		for(int i = 0;i < data.length;i++)
		{
			values[i] = data[i];			
		}
		return values;
	}

	 /**
	  * Builds "w", the 4-digit hex address and one 2-digit hex token per byte. Address 0x10 with
	  * bytes 01 and ff becomes "w 0010 01 ff\r\n". No reply is read, so true only means the bytes
	  * were written. After each failed send it reconnects, up to retrymax attempts in total.
	  */
	 synchronized public boolean write(Integer addr,byte[] data,Integer length){
		String addrstr = String.format("%1$04x", addr);

		String cmd = "w " + addrstr;
		if(data.length <= 0){ 
			CRobotUtil.Log(TAG, "write error : Cmd Send Error");
			return false;
			}
		
		for(int i=0;i<length;i++){
			// For a byte, %02x prints the unsigned value, so (byte)-1 becomes ff rather than a
			// sign-extended int.
			cmd += " " + String.format("%1$02x", data[i]);
		}
		cmd += "\r\n";
		

		byte[] cmdbytes = cmd.getBytes();
		

		
		for(int i=0;i<retrymax;i++){
			if(trywrite(cmdbytes)){
				return true;
			}else{
				connect();
				continue;
			}
		}
		
		return false;
	}
	 
	/**
	 * The reply is expected as one line, "addr b0 b1 ...", in space-separated hex. The outer loop
	 * repeats the whole exchange, and the inner loops retry the send and the receive, reconnecting
	 * after each failure; a failed receive sends the command again.
	 * Returns null after retrymax outer rounds.
	 */
	synchronized private Byte[] read(Integer addr,Integer size){
		
		String addrstr = String.format("%1$04x", addr);
		String sizestr = String.valueOf(size);

		// The address is hex and the size is decimal; address 0x10 with size 2 gives "R 0010
		// 2\r\n".
		String cmdstr = "R " + addrstr + " " + sizestr + "\r\n";

		
		byte[] cmd = cmdstr.getBytes();
		
		for(int k=0;k<retrymax;k++){
			int i = 0;
			for(i=0;i<retrymax;i++){
				

				if(trywrite(cmd)){
					break;
				}else{
					connect();
					continue;
				}
			}
			
			// i is below retrymax only when the send loop broke early on a successful write.
			if(i < retrymax){
				String rcv = null;
				String strs[] = null;
				for(i=0;i<retrymax;i++){
					rcv = ReadLineWithTimeout(Timeout_msec);
					if(rcv != null){
						strs = rcv.split(" ");
						// The reply needs at least size+2 space-separated tokens: the address,
						// size data bytes and at least one more.
						if(strs.length >= 2 + size)
						{
							break;
						}else{
							try{
								m_input.reset();
							}catch(Exception e){
								e.printStackTrace();
							}
							CRobotUtil.Log(TAG, "read error : Short read data" + String.format("- addr%4x ,size:%d",addr,size));
							connect();
							// Sends the command again on the fresh connection, so the next try has
							// a reply to wait for.
							trywrite(cmd);
							continue;
						}
					}else{
						CRobotUtil.Log(TAG, "read error : Read data is null" + String.format("- addr%4x ,size:%d",addr,size));	
						connect();
						trywrite(cmd);
						continue;
					}
				}
				
				if(i < retrymax){
					// The first token only has to contain the address as a substring. A mismatch
					// starts another outer round, which sends the command again.
					if(strs[0].indexOf(addrstr) >= 0){
						Byte[] data = new Byte[size];
						for(i=0;i<size;i++){
							
							// Tokens 1..size are parsed as hex and narrowed to byte, so "ff"
							// becomes -1.
							int v = Integer.parseInt(strs[i+1], 16);
							data[i] = (byte)v;
						}
						return data;
					}else{
						CRobotUtil.Log(TAG, "read error : Different address" + String.format("- addr%4x ,size:%d",addr,size));	
						continue;	
					}
				}else{
					CRobotUtil.Log(TAG, "read error : Cmd Send Error" + String.format("- addr%4x ,size:%d",addr,size));	
					continue;		
				}
			}else{
				CRobotUtil.Log(TAG, "read error : Cmd Send Error" + String.format("- addr%4x ,size:%d",addr,size));	
			}
		}
		
		return null;
	}
	/**
	 * Any exception, including a null stream before the first connect, becomes false, which makes
	 * callers reconnect.
	 */
	private boolean trywrite(byte[] cmdbytes){
		try{
			m_output.write(cmdbytes);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			CRobotUtil.Log(TAG, "write error : Cmd Send Error");	
			return false;
		}
	}
	
	/**
	 * Polls available() in a busy loop and appends each chunk as UTF-8 text, returning once a
	 * newline appears. The result keeps the line ending and anything after it in the same chunk.
	 * The timeout counts from the last chunk received, so a reply that trickles in can take longer
	 * than timeout_msec overall. A timeout or a stream error returns null.
	 */
	private String ReadLineWithTimeout(long timeout_msec){
		String str ="";
		Date starttime = new Date();
		while(true){
			try{
				int size = m_input.available();
				if(size > 0){
					byte[] temp = new byte[size];
					int rcvsize = m_input.read(temp, 0, size);
					if(rcvsize > 0)
						str += new String(temp,"UTF-8");
					if(str.indexOf("\n") >= 0)
						break;
					starttime = new Date();
				}else{
					Date d = new Date();
					long spanmsec = d.getTime() - starttime.getTime();
					
					if(spanmsec > timeout_msec){
						CRobotUtil.Log(TAG, "read timeout");	
						return null;
					}
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
				CRobotUtil.Log(TAG, "read timeout");	
				return null;
			}
		}
		
		return str;
	}
}
