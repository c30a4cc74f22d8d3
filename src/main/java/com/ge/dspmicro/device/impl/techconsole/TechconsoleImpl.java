/*
 * Keeps the technical console's enabled flag in a Config Admin configuration and, once the device
 * is enrolled, schedules an automatic disable. Activation and each configuration change run
 * loadDictionary, which reads the flag and arms a timer when the device is already enrolled;
 * enrollment events arm or drop that timer later. When the timer fires, disableConsole writes the
 * flag as false, stops the web console and JSON-RPC bundles, and dispatches a Machine restart
 * command. enableConsole and disableConsole change only the stored configuration, and the
 * in-memory flag follows when updated properties reach loadDictionary.
 */
package com.ge.dspmicro.device.impl.techconsole;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Modified;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Configurable;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.device.api.DeviceResources;
import com.ge.dspmicro.device.api.clientidentity.IClientIdentity;
import com.ge.dspmicro.device.api.clientidentity.PredixIdentityEvents;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;
import com.ge.dspmicro.security.admin.api.ISecurityUtils;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;
import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Dictionary;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * configurationPolicy require keeps the component inactive until a configuration exists for its
 * PID; the wildcard event.topics subscribes it to every topic under the enrollment prefix,
 * including ENROLLED and UNENROLLED.
 */
@Component(name = "com.ge.dspmicro.device.techconsole",
		provide = {ITechconsole.class, EventHandler.class},
		designate = TechconsoleImpl.Config.class,
		configurationPolicy = ConfigurationPolicy.require,
		immediate = true,
		properties = {
					"event.topics=" + PredixIdentityEvents.ENROLL_TOPIC + "*"
				}
		)
public class TechconsoleImpl implements ITechconsole, TimerListener, EventHandler {

	/** Log handler for the component. */
	private static Logger _logger = LoggerFactory.getLogger(TechconsoleImpl.class);

	/** Resource bundle. */
	private static DeviceResources _resource = DeviceResources.getInstance();

	// Written only by loadDictionary, so it reflects the last configuration delivered, not the
	// last enable or disable call.
	private boolean consoleEnabled;
	
	private ISecurityUtils securityUtils;
	private Timer timer;
	private Config config;
	private ConfigurationAdmin configAdmin;
	
	private ICommandDispatcher dispatcher;
	private IClientIdentity clientIdentity;
	
	// True while a disable listener is registered; stops setConsoleDisableTimer from adding a
	// second listener when both activation and an ENROLLED event arm it.
	private boolean timerSet = false;
	private static final int DISABLE_CONSOLE_EVENT=1;
	
    private static final String RESTART_COMMAND="restart";

    private static final String MACHINE_HANDLER_TYPE = "Machine";
    
	/** Web Console Bundle to manage via API */
	private static final String WEBCONSOLE_SYMNAME = "org.apache.felix.webconsole";
	private static final String JSONRPC_CORE_SYMNAME = "com.prosyst.mbs.webservices.jsonrpc.core";

	// The Config attribute ids use these keys, so enableConsole and disableConsole write the same
	// key that loadDictionary reads.
	public static final String KEY_CONSOLE_ENABLED = "com.ge.dspmicro.device.techconsole.console.enabled";
	public static final String KEY_CONSOLE_AUTODISABLE = "com.ge.dspmicro.device.techconsole.console.autodisable";
	public static final String KEY_CONSOLE_AUTODISABLE_TIME = "com.ge.dspmicro.device.techconsole.console.autodisable.time";	
	
	@Activate
	public void activate(ComponentContext ctx) {
		// Store this Configuration Bundle's Location into SecurityUtils store for trusted Configurations
		// Note: In the case of Config Admin this is PID bound to the bundle's location
		securityUtils.bindConfigurationToBundle(SERVICE_PID, ctx.getBundleContext().getBundle().getLocation());
		
		loadDictionary(ctx.getProperties());
	}

	@Deactivate
	public void deactivate(ComponentContext ctx) {
		removeConsoleDisableTimer();
		if (_logger.isDebugEnabled()) {
			_logger.debug("Techconsole Service Stopped");
		}
	}

	@Modified
	public void modified(ComponentContext ctx) {
		// Drops any running timer first so a new delay or a disabled console takes effect;
		// loadDictionary then rearms it from the new values if the device is enrolled.
		removeConsoleDisableTimer();
		loadDictionary(ctx.getProperties());
	}

	private void loadDictionary(Dictionary<?, ?> props) {
		config = Configurable.createConfigurable(Config.class, props);

		consoleEnabled = config.consoleEnabled();

		// Before enrollment no timer is set; handleEvent arms it when ENROLLED arrives.
		if (clientIdentity.isEnrolled()) {
			setConsoleDisableTimer();
		}
	}

	private void setConsoleDisableTimer() {
		if (consoleEnabled) {
			_logger.info(_resource.getString("Techconsole.enabled"));
			// A timer is added only when the console is enabled, auto-disable is on and no
			// listener is registered yet.
			if (config.consoleAutoDisable() && !timerSet) {
				_logger.info(_resource.getString("Techconsole.timer_set", config.consoleAutoDisableTime()));
				// The configured time is multiplied by 1000, so the default 43200 gives
				// 43,200,000.
				timer.addNotifyListener(this, 5, 0, (config.consoleAutoDisableTime() * 1000L), DISABLE_CONSOLE_EVENT);
				timerSet = true;
			}
		} else {
			_logger.info(_resource.getString("Techconsole.disabled"));
		}

	}

	private void removeConsoleDisableTimer() {
		if (timerSet) {
			_logger.info(_resource.getString("Techconsole.timer_unset"));
		}
		// removeListener runs even when timerSet is false; only the log line depends on the flag.
		timer.removeListener(this, DISABLE_CONSOLE_EVENT);
		timerSet = false;
	}

	Bundle getThisBundle() {
		return FrameworkUtil.getBundle(TechconsoleImpl.class);
	}

	@Reference
	public void setSecurityUtils(ISecurityUtils securityUtils) {
		this.securityUtils = securityUtils;
	}
	
    // Mandatory reference, so clientIdentity is set before activate calls loadDictionary, which
    // queries isEnrolled.
    @Reference
    public void setClientIdentity(IClientIdentity clientIdentityService) {
        this.clientIdentity = clientIdentityService;
    }
    
    
    public void unsetClientIdentity(IClientIdentity clientIdentityService) {
    	this.clientIdentity = null;
    }
    
    public void unsetSecurityUtils(ISecurityUtils securityUtilsService) {
    	this.securityUtils = null;
    }
	

	@Override
	public boolean isConsoleEnabled() {
		return consoleEnabled;
	}

	@Override
	public void enableConsole(boolean bRestart) {
		// When the cached flag already says enabled, nothing is written and no restart is sent.
		if (isConsoleEnabled()) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Enable console ignored since it was already enabled.");
			}
			return;
		}

		try {
			Configuration configuration = configAdmin.getConfiguration(SERVICE_PID);
			// Starts from the stored properties, so the other keys are written back with only the
			// enabled flag changed.
			Dictionary<String, Object> props = securityUtils.cloneConfigurationsProperties(configuration.getProperties());
			props.put(KEY_CONSOLE_ENABLED, true);
			configuration.update(props);
		} catch (IOException e) {
			_logger.error(_resource.getString("Techconsole.error_modifying_config"), e);
			// On a failed write it returns before any restart, so the device is not restarted with
			// the old setting.
			return;
		}

		if (bRestart) {
			sendRestartCommand();
		}
	}

	@Override
	public void disableConsole(boolean bRestart) {
		if (!isConsoleEnabled()) {
			if (_logger.isDebugEnabled()) {
				_logger.debug("Disable console ignored since it was already disable.");
			}
			return;
		}

		try {
			Configuration configuration = configAdmin.getConfiguration(SERVICE_PID);
			Dictionary<String, Object> props = securityUtils.cloneConfigurationsProperties(configuration.getProperties());
			props.put(KEY_CONSOLE_ENABLED, false);

			configuration.update(props);

			// With bRestart, the web console and JSON-RPC core bundles are stopped at once under
			// this code's privileges, before the restart command; a BundleException ends the scan
			// and is logged, and the restart is still sent.
			if (bRestart) {
				AccessController.doPrivileged(new PrivilegedAction<Object>() {
					
					public Object run() {
						try {
							Bundle[] bundles = getThisBundle().getBundleContext().getBundles();
							for (Bundle bundle : bundles) {
								if (WEBCONSOLE_SYMNAME.equals(bundle.getSymbolicName())
									|| JSONRPC_CORE_SYMNAME.equals(bundle.getSymbolicName())) {
										bundle.stop();
									}
								}
							} catch (BundleException e) {
								_logger.error(_resource.getString("Techconsole.error_disabling_console_bundle"), e);
							}
						return null;
					}
				});
			}
		} catch (IOException e) {
			_logger.error(_resource.getString("Techconsole.error_modifying_config"), e);
			return;
		}

		if (bRestart) {
			sendRestartCommand();
		}

	}

	@Override
	public boolean isWatchdogActive() {
		// Reads the system property inside doPrivileged; find() looks for the substring, so a
		// value such as "watchdog started" gives true and an unset property gives false.
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			
			public Boolean run() {
				String mbsProp = System.getProperty("predix.machine.watchdog");
				if (mbsProp != null) {
					return Pattern.compile("started").matcher(mbsProp).find();
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public boolean isMbsaActive() {
		return isWatchdogActive();
	}
	
	@Override
	public void timer(int event) {
		_logger.info(_resource.getString("Techconsole.disable_event"));
		// Clears timerSet so a later ENROLLED event or configuration change can arm a new timer,
		// then disables the console with a restart.
		timerSet = false;
		disableConsole(true);
	}

	private void sendRestartCommand() {
		// Without the optional dispatcher no restart can be sent; the exception reaches the caller
		// after the configuration has already been written.
		if (dispatcher == null) {
			_logger.error(_resource.getString("Techconsole.error_restarting"));
			throw new IllegalArgumentException("Commands not support for restart in this container.");
		}

		// Final local for the anonymous action; it keeps the reference checked above even if
		// unsetCommandDispatcherService runs meanwhile.
		final ICommandDispatcher fdispatcher = dispatcher;

		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				
				@Override
				public Void run() throws JsonGenerationException, JsonMappingException, IOException {
					// Only the command name and handler type are set; the dispatcher passes the
					// command on to its registered command handlers.
					EdgeCommand restartCommand = EdgeCommand.newBuilder()
							.setCommand(RESTART_COMMAND)
							.setCommandHandlerType(MACHINE_HANDLER_TYPE)
							.build();

					fdispatcher.dispatchCommand(restartCommand);
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			_logger.error(_resource.getString("Techconsole.error_restarting"), e);
		}
	}
	
	@Reference
	public void setTimerService(Timer timerService) {
		timer = timerService;
	}

	public void unsetTimerService(Timer timerService) {
		timer = null;
	}

	@Reference
	public void setConfigAdmin(ConfigurationAdmin configAdminService) {
		configAdmin = configAdminService;
	}

	public void unsetConfigAdmin(ConfigurationAdmin configAdminService) {
		configAdmin = null;
	}

	// type='?' makes this reference optional, so the component can activate without a dispatcher
	// and sendRestartCommand checks for null.
	@Reference(type='?')
	public void setCommandDispatcherService(ICommandDispatcher dispatcherService) {
		dispatcher = dispatcherService;
	}

	public void unsetCommandDispatcherService(ICommandDispatcher dispatcherService) {
		dispatcher = null;
	}
	
	@Override
	public void handleEvent(Event event) {
		// ENROLLED arms the timer if the console is enabled; UNENROLLED drops it only when one is
		// registered.
		if (PredixIdentityEvents.ENROLLED_EVENT.equals(event.getTopic())) {
			setConsoleDisableTimer();
		} else if (PredixIdentityEvents.UNENROLLED_EVENT.equals(event.getTopic())) {
			if (timerSet) {
				removeConsoleDisableTimer();
			}
		}
	}
	
	// Metatype description of the configuration; the defaults leave the console enabled with
	// auto-disable on and a delay of 43200.
	@Meta.OCD(name = "%component.name", localization = "OSGI-INF/l10n/bundle")
	static interface Config {
		@Meta.AD(deflt = "true", required = true,
		name = "%consoleEnabled.name",
		description = "%consoleEnabled.description",
	    id = TechconsoleImpl.KEY_CONSOLE_ENABLED)
		boolean consoleEnabled();

		@Meta.AD(deflt = "true", required = true,
		name = "%consoleAutoDisable.name",
		description = "%consoleAutoDisable.description",
	    id = TechconsoleImpl.KEY_CONSOLE_AUTODISABLE)		
		boolean consoleAutoDisable();

		@Meta.AD(deflt = "43200", required = true,
		name = "%consoleAutoDisableTime.name",
		description = "%consoleAutoDisableTime.description",
	    id = TechconsoleImpl.KEY_CONSOLE_AUTODISABLE_TIME)		
		long consoleAutoDisableTime();
	}

}
