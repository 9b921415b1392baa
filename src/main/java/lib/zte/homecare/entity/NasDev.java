/*
 * Holds one NAS device's address, state, protocol, host name, access setting, mount directory
 * names and login credentials as strings, with a setter and getter for each value. The network
 * fields start null, while the credentials start as empty strings and the mount list starts as an
 * empty list.
 */
package lib.zte.homecare.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Nas设备
 * 
 */
public class NasDev {
	/*设备IP*/
	public String isIP;
	/*设备MAC*/
	public String isMac;
	/*设备连线状态*/
	public String isConn;
	/*设备协议*/
	public String isProtocol; 
	/*设备HostName*/
	public String isHostName;
	/*设备用户匿名权限*/
	public String isAnnoymous;
	
	/*Nas挂载路径名*/
	public List<String> iMntDirName;
	
	/*Nas登录用户名和密码*/
	public String diskUsername;
	public String diskPassword;
	
	public NasDev()
	{
		// Empty credentials instead of null let callers use the credential getters without a null
		// check until a setter passes null.
		iMntDirName = new ArrayList<String>();
		diskUsername = "";
		diskPassword = "";
	}
	
	public void setIP(String bIP)
	{
		isIP = bIP;
	}
	
	public String GetIP()
	{
		return isIP;
	}
	
	public void setMAC(String bMac)
	{
		isMac = bMac;
	}
	
	public String GetMAC()
	{
		return isMac;
	}
	
	
	public void setisConn(String bisConn)
	{
		isConn = bisConn;
	}
	
	public String GetisConn()
	{
		return isConn;
	}
	
	public void setProtocol(String bProtocol)
	{
		isProtocol = bProtocol;
	}
	
	public String GetProtocol()
	{
		return isProtocol;
	}
	
	public void setHostName(String bHostName)
	{
		isHostName = bHostName;
	}
	
	public String GetHostName()
	{
		return isHostName;
	}
	
	public void setAnnoymous(String bAnnoymous)
	{
		isAnnoymous = bAnnoymous;
	}
	
	public String GetAnnoymous()
	{
		return isAnnoymous;
	}
	
	/**
	 * Appends rather than replaces, so calling it once per mount builds the list; duplicates are
	 * kept.
	 */
	public void setMntDirName(String bDirName)
	{
		iMntDirName.add(bDirName);
		
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this device.
	 */
	public List<String> GetMntDirList()
	{
		return iMntDirName;
	}
	
	public void setdiskUsername(String beUsername)
	{
		diskUsername = beUsername;
	}
	
	public String GetdiskUsername()
	{
		return diskUsername;
	}

	public void setdiskPassword(String dPassword)
	{
		diskPassword = dPassword;
	}
	
	public String GetdiskPassword()
	{
		return diskPassword;
	}

}
