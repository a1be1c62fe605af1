package anne.ANTOR;

@FunctionalInterface
public interface AntArrivedListener {
    /*
        * Called when an ant arrives
        * @param e the arrival event
        */
    public void onAntArrived(AntArrivedEvent e);

}
