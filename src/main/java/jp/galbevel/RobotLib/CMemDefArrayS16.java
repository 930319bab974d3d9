/*
 * Treats a run of signed 16-bit values at a fixed address as an array, reading and writing it
 * through the shared CRobotSock. Element pos lives at address + pos*2. A whole-array set longer
 * than length is refused.
 */
package jp.galbevel.RobotLib;

public class CMemDefArrayS16
{
    public int address = 0;
    private CRobotSock m_sock;
    public int length = 0;
    public CMemDefArrayS16(CRobotSock sock,int _address,int _length)
    {
        address = _address;
        m_sock = sock;
        length = _length;
    }
    public Short[] get()
    {
        return m_sock.readS16(address, length);
    }
    public boolean set(short[] values)
    {
        if(values.length > length)
        {
            return false;
        }
        return m_sock.writeS16(address, values,length);
    }
    public Short get(Integer pos)
    {
        // Example: with address 100, pos 3 reads the word at 106.
        return m_sock.readS16(address + pos*2);
    }
    public boolean set(int value,int pos)
    {
        return m_sock.writeS16(address + pos*2, value);
    }
}
