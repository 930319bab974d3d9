/*
 * Treats a run of bytes at a fixed address as an array through CRobotSock, one byte per element,
 * so element pos sits at address + pos. A set longer than length is refused.
 */
package jp.galbevel.RobotLib;

public class CMemDefArrayU8
{
    public int address = 0;
    private CRobotSock m_sock;
    public int length = 0;
    public CMemDefArrayU8(CRobotSock sock,int _address,int _length)
    {
        address = _address;
        m_sock = sock;
        length = _length;
    }
    public Byte[] get()
    {
        return m_sock.readU8(address, length);
    }
    public boolean set(byte[] values)
    {
        if(values.length > length)
        {
            return false;
        }
        // Passes values.length, so a shorter array writes only the bytes supplied.
        return m_sock.writeU8(address, values,values.length);
    }
    public Byte get(Integer pos)
    {
        return m_sock.readU8(address + pos);
    }
    public boolean set(int value,int pos)
    {
        return m_sock.writeU8(address + pos, value);
    }
}
