/*
 * Binds one signed 8-bit value at a fixed address. get returns it as a Character, read through
 * CRobotSock.readS8.
 */
package jp.galbevel.RobotLib;

public class CMemDefS8
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefS8(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Character get()
    {
        return m_sock.readS8(address);
    }
    public boolean set(int value)
    {
        return m_sock.writeS8(address, value);
    }
}
