package bravarix;

class CloseHandler extends BackgroundTask {
  final UpdateDialog owner;

  CloseHandler(UpdateDialog dialog) {
    owner = dialog;
  }

  @Override
  protected void perform() {
    System.exit(21);
  }
}
