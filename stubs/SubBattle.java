// Stand-in for the billing service's dialog object on the revive path, which can't be had here.
// Nothing draws it; the question goes to Payment.request.
public final class SubBattle {
    GameScreen session;
    int mode;
    boolean visible;

    public SubBattle(GameScreen session) {
        this.session = session;
    }

    void close() {
        visible = false;
        session = null;
    }
}
