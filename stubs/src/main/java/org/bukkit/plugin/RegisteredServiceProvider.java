// Stand-in for Bukkit 1.8.8's org.bukkit.plugin.RegisteredServiceProvider, with the members the plugin calls.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
