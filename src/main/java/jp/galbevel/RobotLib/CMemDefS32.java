/*
 * Binds one signed 32-bit value at a fixed address. get and set go straight to CRobotSock's
 * readS32 and writeS32.
 */
package jp.galbevel.RobotLib;

public class CMemDefS32
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefS32(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Integer get()
    {
        return m_sock.readS32(address);
    }
    public boolean set(int value)
    {
        return m_sock.writeS32(address, value);
    }
}
