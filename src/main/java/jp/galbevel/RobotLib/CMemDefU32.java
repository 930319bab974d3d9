/*
 * Binds one unsigned 32-bit value at a fixed address, held in a long so the full unsigned range
 * fits.
 */
package jp.galbevel.RobotLib;

public class CMemDefU32
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefU32(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Long get()
    {
        return m_sock.readU32(address);
    }
    public boolean set(long value)
    {
        return m_sock.writeU32(address, value);
    }
}
