import javax.microedition.lcdui.Image;

public final class GameScreen extends GameTips {
    private GameView renderer;
    private Image[] bgImages;
    public int actionDirection;
    public byte[] actionState;
    public byte currentIndex;
    public byte subState;
    public byte[][][] grid;
    private int[] backgroundState;
    public SceneState player;
    private ActorState cursorSprite;
    private ActorState activeScene;
    private ActorState actor;
    private ActorState dialogLayer;
    private MusicManager dataStore;
    protected Image[][] images;
    int[] screenState = {40, 33};
    public byte[] subState2;
    private static boolean battle = false;
    private static boolean DISABLE = false;
    private static int up = 280;
    private int menuId = -1;
    private int purchasedCount0;
    private int purchasedCount2;
    private int purchasedCount4;
    private int trialCredits;
    private static String currentText;
    private static boolean dialogPending = false;
    private int hintTicks;
    private static int activeSlot = 0;
    private String[] msgB;
    private String fountainText;
    private String promptText;
    private String[][] goalMessages;
    private static int messagePage;
    private static boolean objectiveMode = false;
    private static boolean roomDialogActive = false;
    private static int dialogState = 0;
    private static int choiceCounter = 0;
    private static boolean DISABLE_HERO;
    private static int frame;

    public final void renderScreen() {
        short[][][][] ss = spriteSheets;
        short[][][] smi = spriteMeta;
        GameView renderer = this.renderer;
        if (screenState[0] >= 52 && screenState[0] <= 57) {
            draw();
        }

        if (screenState[0] >= 52 && screenState[0] <= 57) {
            if (screenState[0] == 55) {
                GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            } else {
                GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                updateAnimState(cursorSprite.gridLinks[16], 0, 0);
            }

            GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            if (PaymentStatusListener.status != 1 || screenState[0] != 53) {
                GameView.drawLayer(images[27], spriteSheets[27][16], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            }
            if (screenState[0] != 55) {
                GameView.drawLayer(images[27], spriteSheets[27][48], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
            }
        }
        switch (screenState[0]) {
            case 4:
                switch (subState2[0]) {
                    case 1: {
                        ActorState titleLayer = this.dialogLayer;
                        byte state = this.subState;
                        byte[][] cell = grid[currentIndex];
                        this.renderer.engine.updateAnimState(titleLayer.gridLinks[3], 120, -160);
                        if (renderer.engine.stateValues[73] == 1) {
                            renderer.engine.updateAnimState(titleLayer.gridLinks[1], 120, -160);
                            int[] frames = {24, 25, 42, 29, 30, 31, 32};
                            GameView.drawLayer(images[33], ss[33][frames[cell[0][0]]], 120, 160, smi[33], (byte) 1, 0, 0, 0, 0, 240, 320,
                                    false);
                            // 新游戏确认框
                            if (state == 1) {
                                GameView.fillRectColor(0, 244, 240, 76, 0);
                                GameView.drawRectColor(0, 244, 239, 75, 16646090);
                                String[] lines = {"新游戏会清除旧存档", "是否确定?"};
                                for (int i = 0; i < lines.length; i++) {
                                    GameView.drawCenteredText(lines[i], 120, 254 + i * 22, 17, 16646090, renderer.fonts[0]);
                                }
                                GameView.drawCenteredText("是", 5, 320 - renderer.lineHeight, 20, 16646090, renderer.fonts[0]);
                                GameView.drawCenteredText("否", 240 - renderer.charWidth - 5, 320 - renderer.lineHeight, 20, 16646090,
                                        renderer.fonts[0]);
                            }
                        } else {
                            renderer.engine.updateAnimState(titleLayer.gridLinks[0], 120, -160);
                        }
                        renderer.engine.updateAnimState(titleLayer.gridLinks[2], 120, -160);
                        break;
                    }
                    case 3:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        this.renderer.drawScene(images, spriteMeta, spriteSheets);
                        break;
                    case 4:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        if (hpTexts == null || hpTexts.length == 0) {
                            hpTexts = RecordStoreWrapper.readStrings("/res/f/hp.dat");
                        }
                        if (statNames == null || statNames.length == 0) {
                            statNames = RecordStoreWrapper.readStrings("/res/f/st.dat");
                        }
                        this.renderer.drawScene(images, cursorSprite, shortValues[66], shortValues[67], spriteMeta, spriteSheets);
                        break;
                    case 5:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        this.renderer.drawOverlay(images, spriteMeta, spriteSheets);
                        break;
                    case 11:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);

                        switch (stageKinds[currentIndex]) {
                            case 21:
                            case 25: {
                                SceneState p = this.player;
                                int[] sd = this.statSlots;
                                updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                                GameView.drawLayer(images[27], ss[27][1], 0, 320, smi[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                                GameView.drawLayer(images[31], ss[31][12], 30, 320, smi[31], (byte) 1, 0, 0, 0, 76, 240, 320, false);
                                updateAnimState(cursorSprite.gridLinks[17], 39, -38);

                                GameView.setTextStyle(16646090, renderer.fonts[0]);
                                GameView.graphics.drawString(p.maxStats[0] + "/" + (p.maxStats[1] + p.maxStats[3]), 140, 117, 20);
                                GameView.graphics.drawString(p.limits[0] + "级", 140, 97, 20);
                                GameView.graphics.drawString(p.speedStats[0] + "/" + (p.speedStats[1] + p.speedStats[3]), 140, 136, 20);
                                if (player.attackStats[3] > 0) {
                                    GameView.graphics.drawString(p.attackStats[0] + "+" + player.attackStats[3] + "+" +
                                            renderer.engine.timers[p.facing2] * renderer.engine.baseValues[p.moveSpeed] / 100, 102, 158, 20);
                                } else {
                                    GameView.graphics.drawString(p.attackStats[0] + "+" +
                                            renderer.engine.timers[p.facing2] * renderer.engine.baseValues[p.moveSpeed] / 100, 102, 158, 20);
                                }

                                if (p.defenseStats[3] > 0) {
                                    GameView.graphics.drawString(p.defenseStats[0] + "+" + p.defenseStats[3], 102, 176, 20);
                                } else {
                                    GameView.graphics.drawString(p.defenseStats[0] + "", 102, 176, 20);
                                }
                                GameView.graphics.drawString((sd[0] + 50) + "", 102, 194, 20);
                                GameView.graphics.drawString(p.counter + "", 102, 212, 20);
                                GameView.graphics.drawString(player.scores[0] + "", 102, 230, 20);
                                break;
                            }
                            case 22: {
                                if (textTable[1][0] == null || textTable[1][0].length == 0) {
                                    textTable[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }

                                byte[] indexes = copyUntilNegative(spriteIndex);
                                this.renderer.drawScene(images, actionState[currentIndex], subState, cursorSprite, tileRows, spriteIndexes,
                                        grid[currentIndex], spriteMeta, spriteSheets, indexes);
                                break;
                            }
                            case 23:
                                if (textTable[1][0] == null || textTable[1][0].length == 0) {
                                    textTable[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                                this.renderer.drawScene(images, actionState[currentIndex], cursorSprite, hintBytes, grid[currentIndex],
                                        tileParams, textTable[1][0], spriteMeta, spriteSheets);
                                break;
                            case 24:
                                updateVisibleFlags();
                                updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                                this.renderer.drawScene(images, cursorSprite, itemBytes, tileBlocks, grid[currentIndex], textTable[1][0],
                                        spriteMeta, spriteSheets, layerData);
                                if (dialogPending) {
                                    drawMessage(currentText);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 12:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        switch (stageTypes[currentIndex]) {
                            case 27:
                                if (textTable[1][0] == null || textTable[1][0].length == 0) {
                                    textTable[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                this.renderer.drawScene(images, cursorSprite, subState, tileParams, stageFlags, actionState[currentIndex],
                                        grid[currentIndex], player, textTable[1][0], spriteMeta, spriteSheets);
                                break;
                            case 28:
                                if (textTable[1][0] == null || textTable[1][0].length == 0) {
                                    textTable[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                                }
                                this.renderer.drawScene(images, cursorSprite, subState, tileParams, tileCodes, tileFlags, tileRows,
                                        actionState[currentIndex], grid[currentIndex], player, textTable[1][0], spriteMeta, spriteSheets);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21: {
                        if (intValues[41] == 1) {
                            GameView.graphics.setColor(0);
                            GameView.graphics.fillRect(0, 0, 240, 320);
                        } else {
                            if (screenState[1] != 4) {
                                draw();
                            } else {
                                GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            }
                            GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        }

                        short ox = shortValues[65];
                        short oy = shortValues[43];
                        short top = shortValues[42];
                        String text2 = statNames[0];
                        GameView.graphics.setColor(13673568);
                        GameView.graphics.setFont(renderer.fonts[0]);
                        GameView.graphics.setClip(0, 0, 240, 295);
                        GameView.drawWrappedText(GameView.graphics, text2, 13673568, 240 - ox >> 1, top, oy, ox, renderer.fonts[0]);
                        GameView.fillRectColor(0, 290, 240, 30, 0);
                        GameView.drawCenteredText("按“0”键跳过", 120, 295, 17, 16777215, renderer.fonts[0]);
                        break;
                    }
                    case 28:
                        if (screenState[1] != 4) {
                            draw();
                        } else {
                            GameView.drawLayer(images[27], spriteSheets[27][120], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        this.renderer.drawScene(images, cursorSprite, layerData, tileBlocks, grid[currentIndex], textTable[1][0],
                                spriteMeta, spriteSheets, actionState[currentIndex]);
                        break;
                    case 30:
                        GameView.graphics.setColor(0);
                        GameView.graphics.fillRect(0, 0, 240, 320);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        this.renderer.drawScene(shortValues[39]);
                        break;
                    case 31:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][144], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        break;
                    case 32:
                        if (screenState[1] != 4) {
                            draw();
                        }
                        if (iconTable == null || iconTable.length == 0) {
                            iconTable = RecordStoreWrapper.readStringMatrix("/res/f/gi.dat");
                        }
                        GameView.drawLayer(images[27], spriteSheets[27][0], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        currentIcons = iconTable;
                        this.renderer.drawScene(images, cursorSprite, actionState[currentIndex], grid[currentIndex], currentIcons,
                                shortValues[66], shortValues[67], iconFlags, spriteMeta, spriteSheets);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                draw();
                battle = true;

                if (objectiveMode) {
                    if (roomDialogActive) {
                        drawDialog(roomIndex);
                        return;
                    }

                    if (dialogState == 0) {
                        drawPanelSprite(5, 0);
                        drawScrollingText(goalMessages[1][1]);
                    } else if (dialogState == 1) {
                        drawPanelSprite(3, 0);
                        drawScrollingText(goalMessages[1][0]);
                    } else {
                        if (dialogState == 2) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(2, 3);
                            }
                        } else if (dialogState == 4) {
                            drawPanelSprite(4, 0);
                            drawScrollingText(goalMessages[1][2]);
                        } else if (dialogState == 5) {
                            drawPanelSprite(4, 0);
                            drawPanelSprite(4, 20);
                            drawPanelSprite(4, 40);
                            drawScrollingText(goalMessages[1][3]);
                        } else if (dialogState == 6) {
                            drawPanelSprite(4, 0);
                            drawPanelSprite(3, 20);
                            drawScrollingText(goalMessages[1][4]);
                        } else if (dialogState == 7) {
                            drawScrollingText("杀死地图上所有怪物");
                        } else if (dialogState == 8) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(8, 9);
                            }
                        } else if (dialogState == 10) {
                            drawPanelSprite(1, 0);
                            drawScrollingText(goalMessages[1][5]);
                        } else if (dialogState == 11) {
                            drawPanelSprite(0, 0);
                            drawScrollingText(goalMessages[1][7]);
                        } else if (dialogState == 12) {
                            drawPanelSprite(2, 0);
                            drawScrollingText(goalMessages[1][6]);
                        } else if (dialogState == 13) {
                            drawPanelSprite(1, 0);
                            drawPanelSprite(4, 20);
                            drawScrollingText(goalMessages[1][8]);
                            if (DISABLE_HERO) {
                                frame++;
                            }
                            if (frame > 15) {
                                frame = 0;
                                DISABLE_HERO = false;
                            }
                        } else if (dialogState == 15) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(15, 16);
                            }
                        } else if (dialogState == 18) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(18, 19);
                            }
                        } else if (dialogState == 20) {
                            drawPanelSprite(7, 0);
                            drawScrollingText(goalMessages[1][9]);
                        } else if (dialogState == 21) {
                            drawPanelSprite(7, 0);
                            drawPanelSprite(7, 20);
                            drawScrollingText(goalMessages[1][10]);
                        } else if (dialogState == 22) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(22, 23);
                            }
                        } else if (dialogState == 25) {
                            drawPanelSprite(6, 0);
                            drawScrollingText(goalMessages[1][12]);
                        } else if (dialogState == 26) {
                            choiceCounter++;
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawCenteredText("恭喜目标完成", 120, 158, 17, 16646090, this.renderer.fonts[0]);
                            if (choiceCounter > 10) {
                                choiceCounter = 0;
                                replaceMarqueeId(26, 27);
                            }
                        }
                    }
                }

                switch (subState2[0]) {
                    case 2:
                        this.renderer.drawScene(images, cursorSprite, grid[currentIndex][actionState[currentIndex]], spriteMeta, spriteSheets);
                        break;
                    case 13:
                        updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                        if (mapBytes[mapId] == null || mapBytes[mapId].length == 0) {
                            mapBytes[mapId] = RecordStoreWrapper.readByteMatrix("/res/f/mp_" + mapId + ".dat");
                        }
                        this.renderer.drawScene(images, 0, cursorSprite, stageLevel, mapTables[mapId], mapBytes[mapId],
                                mapRows[mapId], mapFlags, player.posX + mapTables[mapId][(roomIndex << 2) + 1] * 240,
                                player.posY + mapTables[mapId][(roomIndex << 2) + 2] * 320, shortValues[17], shortValues[18], spriteMeta,
                                spriteSheets);
                        break;
                    // 存档提示
                    case 14: {
                        byte state = this.subState;
                        GameView view = this.renderer;
                        if (state == 0) {
                            GameView.drawLayer(images[27], spriteSheets[27][20], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawStatusText("存储中……", 120, 158, 17, GameView.graphics, view.fonts[0], 16646090, 0);
                            break;
                        }
                        if (state == 1) {
                            GameView.drawLayer(images[27], spriteSheets[27][20], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawLayer(images[27], spriteSheets[27][10], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                            GameView.drawStatusText("存储成功", 120, 158 - (view.lineHeight + 4) / 2, 17, GameView.graphics,
                                    view.fonts[0], 16646090, 0);
                            GameView.drawStatusText("生命灵力全满", 120, 158 + (view.lineHeight + 4) / 2, 17, GameView.graphics,
                                    view.fonts[0], 16646090, 0);
                        }
                        break;
                    }
                    case 19:
                        this.renderer.drawScene(images, subState, spriteMeta, spriteSheets);
                        break;
                    // 角色升级
                    case 23: {
                        Actor hero = this.player;
                        ActorState ui = this.cursorSprite;
                        GameView view = this.renderer;
                        GameView.drawLayer(images[27], spriteSheets[27][12], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        view.engine.updateAnimState(ui.gridLinks[4], 0, 0);
                        GameView.drawStatusText("角色等级提升！", 120, 90, 17, GameView.graphics, view.fonts[0], 16646090, 0);

                        String sb = new StringBuffer("等级:").append(hero.limits[2]).append("-->#2")
                                .append(hero.limits[0]).append("#n#0生命:").append(hero.maxStats[2]).append("-->#2")
                                .append(hero.maxStats[0]).append("#n#0灵力:").append(hero.speedStats[2]).append("-->#2")
                                .append(hero.speedStats[0]).append("#n#0攻击:").append(hero.attackStats[2]).append("-->#2")
                                .append(hero.attackStats[0]).append("#n#0防御:").append(hero.defenseStats[2]).append("-->#2")
                                .append(hero.defenseStats[0]).toString();
                        GameView.drawWrappedText(GameView.graphics, sb, 16646090, 50, 114, 24, 340, view.fonts[0]);
                        break;
                    }
                    // 武器升级：文本只拼接，不绘制
                    case 24: {
                        Actor hero = this.player;
                        short frLv = shortValues[23];
                        ActorState frSprites = this.cursorSprite;
                        GameView view = this.renderer;
                        GameView.drawLayer(images[27], spriteSheets[27][12], 0, 320, spriteMeta[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                        view.engine.updateAnimState(frSprites.gridLinks[4], 0, 0);
                        GameView.drawStatusText("武器等级提升！", 120, 90, 17, GameView.graphics, view.fonts[0], 16646090, 0);
                        new StringBuffer("等级:").append(frLv).append("-->#2").append(hero.moveSpeed)
                                .append(hero.moveSpeed < 4 ? "" : "#1(满级)").append("#n#0攻击:")
                                .append(view.engine.timers[hero.facing2] * view.engine.baseValues[frLv] / 100).append("-->#2")
                                .append(view.engine.timers[hero.facing2] * view.engine.baseValues[hero.moveSpeed] / 100).toString();
                        break;
                    }
                    case 25:
                        this.renderer.drawScene(images, cursorSprite, mapIndex[mapId][shortValues[22]][1][1],
                                levelTable[mapIndex[mapId][shortValues[22]][1][1]][0][0] - 18, spriteMeta, spriteSheets);
                        break;
                    default:
                        break;
                }

                break;
            case 27:
                if (activeScene != null) {
                    GameView.fillRectColor(0, 0, 240, 320, 0);
                    updateAnimState(activeScene.gridLinks[1], 120, -160);
                    updateAnimState(activeScene.gridLinks[0], 120, -160);
                    for (int i = 2; i < activeScene.gridLinks.length; i++) {
                        if (activeScene.gridLinks[i][11] == 0) {
                            updateAnimState(activeScene.gridLinks[i], 0, 0);
                        }
                    }
                }
                if (shortValues[1] == 1) {
                    GameView.fillRectColor(0, 0, 240, 320, 16777215);
                    shortValues[1] = 0;
                }
                if (shortValues[10] < shortValues[11]) {
                    shortValues[10] += 2;
                    if (shortValues[10] > shortValues[11]) {
                        shortValues[10] = shortValues[11];
                    }
                }
                this.renderer.drawScene(actor, cursorSprite, shortValues[47],
                        shortValues[68], counterTable[0], fallbackTable, textTable, images, spriteMeta, spriteSheets);
                if (activeScene.tileRow == 49 && shortValues[74] == 0) {
                    GameView.drawCenteredText("按0键跳过", 120, 320 - this.renderer.lineHeight, 17, 16777215, this.renderer.fonts[0]);
                }
                break;
            // 暂停界面
            case 29:
                if (images[27] != null && images[27].length > 0) {
                    GameView.drawLayer(images[27], ss[27][0], 0, 320, smi[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    GameView.graphics.setClip(0, 0, 240, 320);
                    GameView.graphics.setFont(renderer.fonts[0]);
                    GameView.graphics.setColor(16646090);
                    GameView.graphics.drawString("暂停", 120, 140, 17);
                    GameView.drawLayer(images[27], ss[27][120], 0, 320, smi[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    GameView.drawLayer(images[27], ss[27][48], 0, 320, smi[27], (byte) 1, 0, 0, 0, 0, 240, 320, false);
                    break;
                }
                GameView.graphics.setClip(0, 0, 240, 320);
                GameView.graphics.setColor(0);
                GameView.graphics.drawString("暂停", 120, 140, 17);
                GameView.graphics.drawString("返回", 240 - (renderer.charWidth << 1) - 2, 320 - renderer.lineHeight, 20);
                break;
            case 32:
            case 33:
            case 36:
            case 37:
            case 38: {
                GameView.fillRectColor(0, 0, 240, 320, 0);
                GameView.drawBackground(images, backgroundState[2], backgroundState[3]);
                int page = intValues[10];
                String[][] msg = this.messageLines;
                GameView view = this.renderer;
                if (msg != null) {
                    GameView.setTextStyle(16777215, view.fonts[0]);
                    for (int i = 0; i < msg[page].length; i++) {
                        GameView.drawCenteredText(msg[page][i], 23, 100 + i * 20, 20, 16777215, view.fonts[0]);
                    }
                }
                break;
            }
            case 34:
                GameView.graphics.setColor(0);
                GameView.graphics.fillRect(0, 0, 240, 320);
                GameView.drawBackground(images, backgroundState[2], backgroundState[3]);
                for (int i = 0; i < this.messageLines[messagePage].length; i++) {
                    GameView.drawCenteredText(this.messageLines[messagePage][i], 23, 100 + i * 20, 20, 16777215, this.renderer.fonts[0]);
                }
                break;
            case 35:
                GameView.fillRectColor(0, 0, 240, 320, 0);
                GameView.drawBackground(images, backgroundState[2], backgroundState[3]);
                break;
            // 闪屏图片
            case 40: {
                if (this.bgImages[0] == null) {
                    this.bgImages[0] = GameUtils.loadImage("/res/e/1.png");
                    this.bgImages[1] = GameUtils.loadImage("/res/e/2.png");
                }
                Image[] image = this.bgImages;
                if (backgroundState[0] < 20) {
                    GameView.graphics.setColor(16777215);
                    GameView.graphics.fillRect(0, 0, 240, 320);
                    GameView.graphics.drawImage(image[0], 120 - image[0].getWidth() / 2, 160 - image[0].getHeight() / 2, 20);
                    break;
                }
                if (backgroundState[0] < 40) {
                    GameView.graphics.setColor(16777215);
                    GameView.graphics.fillRect(0, 0, 240, 320);
                    GameView.graphics.drawImage(image[1], 120 - image[1].getWidth() / 2, 160 - image[1].getHeight() / 2, 20);
                }
                break;
            }
            // 是否开启声音
            case 42:
                GameView.fillRectColor(0, 0, 240, 320, 1118481);
                updateAnimState(cursorSprite.gridLinks[16], 0, 0);
                GameView.drawCenteredText("是否开启声音?", 120, 150, 17, 13620170, renderer.fonts[0]);
                GameView.drawCenteredText("是", 5, 320 - renderer.lineHeight, 20, 13489098, renderer.fonts[0]);
                GameView.drawCenteredText("否", 240 - renderer.charWidth - 5, 320 - renderer.lineHeight, 20, 13620170, renderer.fonts[0]);
                break;
            case 51:
                if (!DISABLE) {
                    up -= 2;
                }
                drawMenu(27, up);
                break;
            // 购买界面
            case 52: {
                GameView.graphics.setColor(16777215);
                if (GameView.highlightSheet == null) {
                    GameView.highlightSheet = GameView.loadImage("/3.png");
                }
                int selected = -1;
                for (int i = 0; i < 6; i++) {
                    if (GameView.normalSheet == null) {
                        GameView.normalSheet = GameView.loadImage("/4.png");
                    }
                    if (i == activeSlot) {
                        selected = i;
                        GameView.drawFrame(GameView.graphics, GameView.highlightSheet, GameView.buttonFrames, i, 90, 90 + i * 25, 0);
                        if (activeSlot == 0 && purchasedCount0 > 0 || activeSlot == 2 && purchasedCount2 > 0
                                || activeSlot == 4 && purchasedCount4 > 0) {
                            GameView.graphics.setClip(142, 90 + i * 25 - 2, 40, 30);
                            GameView.graphics.setColor(16711680);
                            GameView.drawWrappedText(GameView.graphics, "已购买", 16580608, 142, 90 + i * 25 - 2, 15, 80, renderer.fonts[0]);
                            menuId = 1;
                        }
                    } else {
                        GameView.drawFrame(GameView.graphics, GameView.normalSheet, GameView.buttonFrames, i, 90, 90 + i * 25, 0);
                    }
                    if (trialCredits <= 0 && (activeSlot == 1 || activeSlot == 3 || activeSlot == 5)) {
                        menuId = 2;
                    }
                }
                if (menuId == 1 && selected == activeSlot
                        && (activeSlot == 0 && purchasedCount0 > 0 || activeSlot == 2 && purchasedCount2 > 0 || activeSlot == 4 && purchasedCount4 > 0)
                        || menuId == 2 && selected == activeSlot || menuId == 3) {
                    String text = "";
                    GameView.graphics.setClip(10, 240, 220, 30);
                    GameView.graphics.setColor(0);
                    GameView.graphics.fillRect(10, 240, 220, 30);
                    GameView.graphics.setColor(16777215);
                    if (menuId == 1) {
                        text = "已购买,无需再购买";
                    } else if (menuId == 2) {
                        text = "试玩阶段，暂时无需购买！";
                    } else if (menuId == 3) {
                        text = "短信发送已取消！";
                    }
                    GameView.drawCenteredText(text, 120, 244, 17, 16646090, this.renderer.fonts[0]);
                }
                break;
            }
            case 53:
                GameView.graphics.setColor(16777215);
                GameView.drawWrappedText(GameView.graphics, msgB[activeSlot], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            case 54:
                GameView.drawWrappedText(GameView.graphics, fountainText, 16646090, 30, 60, 21, 180, renderer.fonts[0]);
                break;
            case 55:
                hintTicks++;
                if (promptText.length() > 1 && hintTicks < 20) {
                    GameView.graphics.setColor(16777215);
                    GameView.drawCenteredText(promptText, 120, 150, 17, 16646090, this.renderer.fonts[0]);
                }
                break;
            case 56:
                GameView.drawWrappedText(GameView.graphics, msgB[6], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            case 57:
                GameView.drawWrappedText(GameView.graphics, msgB[7], 16646090, 30, 60, 21, 190, renderer.fonts[0]);
                break;
            default:
                break;
        }

        if (screenState[0] != 29) {
            if (screenState[0] != 27 && screenState[0] != 14) {
                this.renderer.drawScene(actor, cursorSprite, shortValues[47],
                        shortValues[68], counterTable[0], fallbackTable, textTable, images, spriteMeta, spriteSheets);
            }
            if (screenState[0] != 27) {
                drawFade();
            }
        }
    }
}
