/*
 * Treats a run of unsigned 16-bit values at a fixed address as an array through CRobotSock,
 * returned as Integer. Element pos sits at address + pos*2. A whole-array set longer than length
 * returns false without writing.
 */
package jp.galbevel.RobotLib;

public class CMemDefArrayU16
{
    public int address = 0;
    private CRobotSock m_sock;
    public int length = 0;
    public CMemDefArrayU16(CRobotSock sock,int _address,int _length)
    {
        address = _address;
        m_sock = sock;
        length = _length;
    }
    public Integer[] get()
    {
        return m_sock.readU16(address, length);
    }
    public boolean set(int[] values)
    {
        if(values.length > length)
        {
            return false;
        }
        return m_sock.writeU16(address, values,length);
    }
    public Integer get(Integer pos)
    {
        // Example: with address 40, pos 2 reads the word at 44.
        return m_sock.readU16(address + pos*2);
    }
    public boolean set(int value,int pos)
    {
        return m_sock.writeU16(address + pos*2, value);
    }
}
