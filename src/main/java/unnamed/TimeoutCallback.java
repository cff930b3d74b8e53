package unnamed;

final class TimeoutCallback extends Task {
    private final RegistrationTask task;

    TimeoutCallback(RegistrationTask task) {
        this.task = task;
    }

    public final void execute() {
        Logger.log("Timeout in registration");
        RegistrationTask.getBoom(task).onRegistrationFailed(0);
    }
}
