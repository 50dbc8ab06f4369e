import javax.microedition.lcdui.Display;

public final class GameScreen extends GameTips {
	int[] screenState = { 40, 33 };

	public static int mapIndexToId(int index) {
		switch (index) {
		case 0:
			return 15;
		case 1:
			return 16;
		case 2:
			return 17;
		case 3:
			return 18;
		case 4:
			return 19;
		case 5:
			return 20;
		default:
			return -1;
		}
	}

	private int hitCount;

	private int fleeCount;

	private int divineRewardCount;

	private int moneyRewardCount;

	private int bonusLevel;

	private int rowD;

	private int levelUnlockCount;

	private int reviveCount;

	private boolean hasFourteen;

	private boolean hasThirteen;

	private boolean confirmed;
	private boolean blocked;

	private boolean closing;

	private String phoneNumber;

	private String messageText;
	private String carrierCode;
	private String channelCode;
	private int priority;
	private String actionName;
	private String imagePath;
	private String sendStatus;
	private static int activeSlot = 0;

	private String[] bundleData;

	private String hintText2;

	public final int getPrimaryType() {
		confirmed = false;
		hasThirteen = false;
		hasFourteen = false;
		for (int i = 0; i < rewardTypes.length; i++) {
			if (rewardTypes[i] == 14 && counts[rewardTypes[i]] > 0) {
				hasFourteen = true;
			} else if (rewardTypes[i] == 13 && counts[rewardTypes[i]] > 0) {
				hasThirteen = true;
			} else if (rewardTypes[i] == 12 && counts[rewardTypes[i]] > 0) {
				confirmed = true;
			}
		}
		if (hasFourteen && confirmed && hasThirteen) {
			return 14;
		}
		if (confirmed && hasThirteen) {
			return 13;
		}
		if (hasThirteen && hasFourteen) {
			return 14;
		}
		if (confirmed && hasFourteen) {
			return 14;
		}
		if (confirmed) {
			return 12;
		}
		if (hasFourteen) {
			return 14;
		}
		if (hasThirteen) {
			return 13;
		}
		return -1;
	}

	public final int getSecondaryType() {
		closing = false;
		blocked = false;
		for (int i = 0; i < rewardTypes.length; i++) {
			if (rewardTypes[i] == 15 && counts[rewardTypes[i]] > 0) {
				blocked = true;
			} else if (rewardTypes[i] == 16 && counts[rewardTypes[i]] > 0) {
				closing = true;
			}
		}
		if (blocked && closing) {
			return 16;
		}
		if (blocked) {
			return 15;
		}
		if (closing) {
			return 16;
		}
		return -1;
	}

	private void applyReward() {
		switch (activeSlot) {
		case 0:
			hitCount++;
			addItem(23, 1);
			heroStats[heroIds[78]][2] = 4;
			heroStats[heroIds[78]][3] = 1;
			heroStats[heroIds[78]][4] = 2;
			heroStats[heroIds[78]][5] = 1;
			heroStats[heroIds[78]][6] = 2;
			heroStats[heroIds[78]][7] = 1;
			heroStats[heroIds[78]][8] = 11;
			levelCounters[heroIds[78]] = 0;
			cooldowns[heroIds[78]] = upgradeTable[heroStats[heroIds[78]][1]][0];
			hintText2 = "短信发送成功，您获得了终极武器“指天剑”!#1已存档#0。";
			break;
		case 1:
			fleeCount++;
			player.scores[0] += 30000;
			hintText2 = "短信发送成功，您的金钱增加了30000！#1已存档#0。";
			break;
		case 2:
			divineRewardCount++;
			triggerEvent(101);
			GameDataTables.bitMask[19] = 1;
			player.defenseStats[0] += 50;
			hintText2 = "短信发送成功，获得终极神器“大禹鼎”！防御增加50点。#1已存档#0。";
			break;
		case 3:
			moneyRewardCount++;
			counts[2] += 99;
			hintText2 = "短信发送成功。大还丹的数量增加#199#0粒！#1已存档#0。";
			break;
		case 4:
			bonusLevel++;
			player.scores[0] += 5000;
			hintText2 = "短信发送成功，获得#1双倍金钱#0和#1双倍经验#0，并获得#15000金钱#0！";
			break;
		case 5:
			rowD++;

			int sum = 0;
			for (int i = 0; i < 5; i++) {
				sum += experienceForLevel(player.limits[0] + i);
			}
			hintText2 = "短信发送成功，获得天山雪莲。#1等级上升5级#0,攻击额外增加#150#0点！#1已存档#0。";
			player.attackStats[0] += 50;
			addExperience(player, sum);
			break;
		case 6:
			levelUnlockCount++;
			hintText2 = "关卡已成功开启，赶快开始您的游戏之旅吧！#1激活验证已存档#0";
			break;
		case 7:
			reviveCount++;
			player.maxStats[0] = player.maxStats[1];
			player.speedStats[0] = player.speedStats[1];
			player.alive = true;
			hintText2 = "短信发送成功，角色原地满血复活！#1已存档#0。";
			break;
		}
		if (PaymentStatusListener.status == 1) {
			saveStats();
			saveGame();
		}
	}

	private void openTaskDialog() {
		if (activeSlot < 0 || activeSlot > 7) {
			return;
		}
		if (bundleData == null || bundleData.length == 0) {
			bundleData = RecordStoreWrapper.readStringArray("/res/f/cb.dat");
		}
		phoneNumber = shopItems[activeSlot][0];
		messageText = shopItems[activeSlot][1];
		carrierCode = shopItems[activeSlot][2];
		channelCode = shopItems[activeSlot][3];
		priority = Integer.parseInt(shopItems[activeSlot][4]);
		actionName = shopItems[activeSlot][6];
		imagePath = bundleData[activeSlot];
		sendStatus = shopItems[activeSlot][5];
		screenState[1] = screenState[0];
		screenState[0] = 29;
		try {
			TaskDialog dialog = new TaskDialog(GameMIDlet.instance, renderer,
					phoneNumber, messageText, carrierCode, channelCode,
					priority, actionName, imagePath, sendStatus);
			dialog.setPaymentListener(new PaymentStatusListener());
			Display.getDisplay(GameMIDlet.instance).setCurrent(dialog);
		} catch (Exception e) {
			// the dialog could not be shown; stay on the current screen
		}
	}

	private void applyEquipmentBonus() {
		short[][] table = { { 0, 0, 0, 0, 0, 50, 0 },
				{ 0, 0, 0, 0, 0, 80, 0 }, { 0, 0, 0, 0, 0, 120, 0 },
				{ 0, 0, 0, 0, 0, 240, 0 }, { 50, 100, 0, 0, 0, 0, 0 },
				{ 80, 200, 0, 0, 0, 0, 0 }, { 120, 300, 0, 0, 0, 0, 0 },
				{ 240, 400, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 80, 0, 0 },
				{ 0, 0, 0, 0, 100, 0, 0 }, { 0, 0, 0, 0, 150, 0, 0 },
				{ 0, 0, 0, 0, 200, 0, 0 }, { 50, 0, 0, 0, 0, 0, 0 },
				{ 80, 0, 0, 0, 0, 0, 0 }, { 120, 0, 0, 0, 0, 0, 0 },
				{ 240, 0, 0, 0, 0, 0, 0 }, { 0, 100, 0, 0, 0, 50, 0 },
				{ 0, 200, 0, 0, 0, 80, 0 }, { 0, 300, 0, 0, 0, 120, 0 },
				{ 0, 400, 0, 0, 0, 240, 0 }, { 0, 0, 0, 20, 0, 0, 0 },
				{ 0, 0, 0, 50, 0, 0, 0 }, { 0, 0, 0, 80, 0, 0, 0 },
				{ 0, 0, 0, 100, 0, 0, 0 }, { 0, 0, 10, 0, 0, 0, 0 },
				{ 0, 0, 30, 0, 0, 0, 0 }, { 0, 0, 50, 0, 0, 0, 0 },
				{ 0, 0, 100, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 50 },
				{ 0, 0, 0, 0, 0, 0, 80 }, { 0, 0, 0, 0, 0, 0, 120 },
				{ 0, 0, 0, 0, 0, 0, 240 }, { 0, 100, 0, 0, 0, 0, 0 },
				{ 0, 200, 0, 0, 0, 0, 0 }, { 0, 300, 0, 0, 0, 0, 0 },
				{ 0, 400, 0, 0, 0, 0, 0 } };

		player.defenseStats[3] = 0;
		player.maxStats[3] = 0;
		player.magicStats[2] = 0;
		player.scores[2] = 0;
		player.speedStats[3] = 0;
		player.attackStats[3] = 0;
		player.indices[0] = 0;
		for (int i = 0; i < 2; i++) {
			if (GameView.equippedSlots[i] >= 0 && GameView.equippedSlots[i] < 36) {
				player.defenseStats[3] += table[GameView.equippedSlots[i]][0];
				player.maxStats[3] += table[GameView.equippedSlots[i]][1];
				player.magicStats[2] += table[GameView.equippedSlots[i]][2];
				player.scores[2] += table[GameView.equippedSlots[i]][3];
				player.speedStats[3] += table[GameView.equippedSlots[i]][4];
				player.attackStats[3] += table[GameView.equippedSlots[i]][5];
				player.indices[0] += table[GameView.equippedSlots[i]][6];
			}
		}
		if (player.maxStats[0] > player.maxStats[1] + player.maxStats[3]) {
			player.maxStats[0] = player.maxStats[1] + player.maxStats[3];
		}
		if (player.speedStats[0] > player.speedStats[1] + player.speedStats[3]) {
			player.speedStats[0] = player.speedStats[1] + player.speedStats[3];
		}
	}

	private static byte[] copyUntilNegative(byte[] bytes) {
        byte[] result = new byte[0];
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] < 0) {
                result = new byte[i];
                break;
            }
            if (i == bytes.length - 1) {
                result = new byte[bytes.length];
                break;
            }
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes[i];
        }
        return result;
	}

	private GameView renderer;

	public byte currentIndex;


	public byte subState;


	public byte[][][] grid;

	public SceneState player;

}
