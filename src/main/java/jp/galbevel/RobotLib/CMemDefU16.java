/*
 * Binds one unsigned 16-bit value at a fixed address, held in an int so values above 32767 stay
 * positive.
 */
package jp.galbevel.RobotLib;

public class CMemDefU16
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefU16(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Integer get()
    {
        return m_sock.readU16(address);
    }
    public boolean set(int value)
    {
        return m_sock.writeU16(address, value);
    }
}
