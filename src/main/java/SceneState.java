public final class SceneState extends Actor {
    public int moneyStats[]=new int[3];    
    public int indices[]=new int[1];  
    public int spiritPoints=0;
    public int attackTotal=0;
    // set to 2 on a revive (GameScreen.update), read nowhere
    public int[] counters = new int[1];
}
