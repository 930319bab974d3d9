/*
 * Binds one byte at a fixed address. get and set go straight to CRobotSock's readU8 and writeU8.
 */
package jp.galbevel.RobotLib;

public class CMemDefU8
{
    public int address = 0;
    private CRobotSock m_sock;
    public CMemDefU8(CRobotSock sock,int _address)
    {
        address = _address;
        m_sock = sock;
    }
    public Byte get()
    {
        return m_sock.readU8(address);
    }
    public boolean set(int value)
    {
        return m_sock.writeU8(address, value);
    }
}
