/*
 * Carries a command name and the handler type used to route it. Instances come only from
 * newBuilder(): the setters fill a mutable Builder, and build() copies both fields into final
 * ones, so later Builder changes leave built commands untouched.
 */
package com.ge.predixmachine.datamodel.commandcomm;

/**
 * An immutable command, routed by its handler type.
 */
public final class EdgeCommand {

	private final String command;
	private final String commandHandlerType;

	private EdgeCommand(Builder builder) {
		command = builder.command;
		commandHandlerType = builder.commandHandlerType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getCommand() {
		return command;
	}

	public String getCommandHandlerType() {
		return commandHandlerType;
	}

	public static final class Builder {
		private String command;
		private String commandHandlerType;

		public Builder setCommand(String command) {
			this.command = command;
			return this;
		}

		public Builder setCommandHandlerType(String commandHandlerType) {
			this.commandHandlerType = commandHandlerType;
			return this;
		}

		/**
		 * Nothing is checked here; unset fields stay null, and one Builder can build many
		 * commands.
		 */
		public EdgeCommand build() {
			return new EdgeCommand(this);
		}
	}
}
