/*
 * Binds one signed 16-bit value at a fixed address. get and set go straight to CRobotSock's
 * readS16 and writeS16.
 */
package jp.galbevel.RobotLib;

public class CMemDefS16
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefS16(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Short get()
    {
        return m_sock.readS16(address);
    }
    public boolean set(int value)
    {
        return m_sock.writeS16(address, value);
    }
}
