// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse: what a transaction did.
package net.milkbowl.vault.economy;

/**
 * Unlike Vault's, has no errorMessage or NOT_IMPLEMENTED type.
 */
public class EconomyResponse {
	public final double amount;
	public final double balance;
	public final ResponseType type;

	public EconomyResponse(double amount, double balance, ResponseType type) {
		this.amount = amount;
		this.balance = balance;
		this.type = type;
	}

	public enum ResponseType {
		SUCCESS, FAILURE
	}
}
