package com.ge.dspmicro.device.api.devicedetail;

import com.ge.predixmachine.datamodel.gateway.DeviceInfo;
import com.ge.predixmachine.datamodel.gateway.DeviceProperties;
import com.ge.predixmachine.datamodel.gateway.DeviceStatus;
import com.ge.predixmachine.datamodel.gateway.EdgeAlertList;
import com.ge.predixmachine.datamodel.gateway.MachineInfo;
import com.ge.predixmachine.datamodel.gateway.SoftwareInfoList;

/**
 * Read-only view of device, software, machine and alert details, returned as the gateway data
 * model types.
 */
public interface IDeviceDetail {
	
	/**
	 * Provides Device Info. 
	 *
	 * @return DeviceInfo
	 */
	public DeviceInfo getDeviceInfo();
	
	
	/**
	 * Provides Device Status.
	 *
	 * @return DeviceStatus
	 */
	public DeviceStatus getDeviceStatus();

	
	/**
	 * Provides Device Properties.
	 *
	 * @return DeviceProperties
	 */
	public DeviceProperties getDeviceProperties();

	
	/**
	 * Provides Software Info.
	 *
	 * @return SoftwareInfoList
	 */
	public SoftwareInfoList getSoftwareInfo();

	
	/**
	 * Provides Machine Info.
	 *
	 * @return MachineInfo
	 */
	public MachineInfo getMachineInfo();
	
	
	/**
	 * Provides Edge Alert Info.
	 *
	 * @return EdgeAlertList
	 */
	public EdgeAlertList getEdgeAlerts();
	
}
