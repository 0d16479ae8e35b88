// Stand-in for the economy plugin behind Vault: an in-memory bank, balances by player name.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

public class Bank implements Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String playerName) {
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}

	void setBalance(String playerName, double amount) {
		balances.put(playerName, amount);
	}

	/** Refused, with no change, where the balance is short. */
	public EconomyResponse withdrawPlayer(String playerName, double amount) {
		double balance = getBalance(playerName);
		if (balance < amount)
			return new EconomyResponse(0, balance, ResponseType.FAILURE);
		setBalance(playerName, balance - amount);
		return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS);
	}

	public EconomyResponse depositPlayer(String playerName, double amount) {
		setBalance(playerName, getBalance(playerName) + amount);
		return new EconomyResponse(amount, getBalance(playerName), ResponseType.SUCCESS);
	}
}
