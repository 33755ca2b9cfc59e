// Stand-in for org.bukkit.configuration.InvalidConfigurationException (no registry serves Paper).
package org.bukkit.configuration;

/** A configuration text that is not valid. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
