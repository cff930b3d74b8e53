package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * A trivia question with one row per answer. Choosing an answer sends it and locks the question.
 */
public final class TriviaQuestionScreen extends ListScreen implements ActionHandler {
	private final Category question;
	private final ListScreen back;

	public TriviaQuestionScreen(Category question, ListScreen back) {
		this.question = question;
		this.back = back;
		setTitle(question.getDescription());
		addItem(new ImageTextPanel(question.getName()));

		ItemListBuilder builder = new ItemListBuilder();
		// Each row holds its one-based answer number as a string.
		String[] answers = question.getItems();
		for (int i = 0; i < answers.length; i++) {
			builder.addItem(new MediaListItem(answers[i], null, null, "" + (i + 1), false));
		}
		builder.setCommands(this, CommandRegistry.getInstance().getSelectCommand());
		builder.buildVisuals(this, true, true);
		builder.showVisuals(this);

		setCommand(CommandRegistry.getInstance().getInfoCommand());
		setCommandListenerFor(this);
	}

	public final void onCommand(Command command, ListItem2 item) {
		if (command == CommandRegistry.getInstance().getInfoCommand()) {
			MobilBoom.getInstance().showForm(back);
		} else if (command == CommandRegistry.getInstance().getSelectCommand()) {
			int answer = Integer.parseInt((String) ((ListBox) item).getSelectedItem().getValue());
			MobilBoom.getInstance().runInBackground(new ExitCommandListener3());
			NetworkUtil.answerTrivia(new ResultPopupHandler(back), question.getId(), answer);
			question.lock(true);
		}
	}
}
