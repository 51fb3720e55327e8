/*
 * Runs the browser client from sign-in to sign-out. onModuleLoad builds the page and shows the
 * sign-in form. signIn sends a LoginCommand through execute, stores the returned sessions and
 * calls initAppState. The subclass then calls appStateInitialized, which adds a tab link for each
 * permitted module and shows the one named by the history token. After that, history changes and
 * SwitchModuleEvents go through show, which swaps the centre widget and the active module; signOut
 * replaces the static bus and state and empties the sessions that modules read.
 */
package rs.zendenix.icmynet.view.framework.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.module.Module;
import rs.zendenix.icmynet.view.framework.client.service.SecureService;
import rs.zendenix.icmynet.view.framework.client.service.SecureServiceAsync;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.state.FrameworkState;
import rs.zendenix.icmynet.view.framework.client.state.ItemSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;

/**
 * The application's shell: sign-in, one tab per module the user may open (the history token is
 * the module's tag), the settings view, the messages and sign-out. The application names its
 * modules and settings panels and loads its state through the abstract members.
 */
public abstract class Framework implements EntryPoint {

	/**
	 * History token of the settings view; show checks for it before asking provideModule for a
	 * module.
	 */
	private static final String SETTINGS = "settings";

	/**
	 * Null until onModuleLoad runs newEventBus, so fireEvent and addEventHandler need the page to
	 * be loaded first; it is replaced again at each sign-out.
	 */
	private static SimpleEventBus bus;

	private static final SecureServiceAsync service = GWT.create(SecureService.class);

	/**
	 * Maps each module tag to the signed-in user's session; signIn fills it and signOut empties
	 * it. privileges reads this same map, so its answers follow both changes.
	 */
	private static final HashMap<String, SecureSession> sessions = new HashMap<String, SecureSession>();

	private static FrameworkState state;

	private static final UserPrivileges privileges = new UserPrivileges(sessions);

	private final SimpleLayoutPanel content = new SimpleLayoutPanel();

	/**
	 * Holds the tab links in sorted tag order, then Settings, with the sign-out button kept last.
	 */
	private final FlowPanel tabs = new FlowPanel();

	private final FlowPanel messages = new FlowPanel();

	private final TextBox username = new TextBox();

	private final PasswordTextBox password = new PasswordTextBox();

	private final FlowPanel signIn = new FlowPanel();

	/**
	 * Built on the first visit to the settings token and dropped at sign-out, so the next user's
	 * rights decide its tabs.
	 */
	private TabLayoutPanel settings;

	/**
	 * The module now shown; null before any module is shown and while the settings view is up.
	 */
	private Module current;

	/**
	 * Set by appStateInitialized and cleared by signOut; while it is false, show ignores every
	 * token.
	 */
	private boolean initialized;

	/**
	 * Sends any command through the one RPC service and hands the result to the callback cast to
	 * R; the cast is unchecked, so the server's response class has to match the command's type
	 * parameter.
	 */
	public static <R extends Response> void execute(Command<R> command, final ServiceResponse<R> callback) {
		service.execute(command, new AsyncCallback<Response>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Response result) {
				callback.onSuccess((R) result);
			}

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	public static void fireEvent(GwtEvent<?> event) {
		bus.fireEvent(event);
	}

	public static <H extends EventHandler> HandlerRegistration addEventHandler(GwtEvent.Type<H> type, H handler) {
		return bus.addHandler(type, handler);
	}

	/** @return the user's session for the module, null without rights on it */
	public static SecureSession getSession(String tag) {
		return sessions.get(tag);
	}

	public static FrameworkState getState() {
		return state;
	}

	public static UserPrivileges getUserPrivileges() {
		return privileges;
	}

	/**
	 * Returns the same object as getUserPrivileges.
	 */
	public static UserPrivileges getCredentials() {
		return privileges;
	}

	/** @return the module of the tag, made on first request; null for an unknown tag */
	protected abstract Module provideModule(String tag);

	/** @return the tags of the modules that get a tab */
	protected abstract Set<String> getAvailableModules();

	/** @return the module's settings panel, null when it has none */
	protected abstract IsWidget provideSettingsPanel(String tag);

	/** Loads the signed-in user's state; calls {@link #appStateInitialized()} when it is there. */
	protected abstract void initAppState();

	/** Drops the modules and panels of the user who signs out. */
	protected abstract void destroyAppState();

	@Override
	public void onModuleLoad() {
		username.getElement().setId("username");
		password.getElement().setId("password");
		Button submit = new Button("Sign in", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				signIn();
			}
		});
		submit.getElement().setId("signin");
		// Pressing Enter in the password box signs in, just as the button does.
		password.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					signIn();
				}
			}
		});
		signIn.setStyleName("framework-signin");
		signIn.add(new Label("User name"));
		signIn.add(username);
		signIn.add(new Label("Password"));
		signIn.add(password);
		signIn.add(submit);

		tabs.setStyleName("framework-tabs");
		messages.getElement().setId("messages");
		messages.setStyleName("framework-messages");
		// Sizes are in em: 2.5 for the tab strip and 5 for the scrolled message list. The centre
		// widget is added last, as DockLayoutPanel requires.
		DockLayoutPanel root = new DockLayoutPanel(Unit.EM);
		root.addNorth(tabs, 2.5);
		root.addSouth(new ScrollPanel(messages), 5);
		root.add(content);
		RootLayoutPanel.get().add(root);
		content.setWidget(signIn);

		// Tokens that arrive through the history handler before the app state is ready are dropped
		// by show.
		newEventBus();
		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				show(event.getValue());
			}
		});
	}

	/** A new bus and state for each user, so that no handler of a former user's modules hears the next one's events. */
	private void newEventBus() {
		bus = new SimpleEventBus();
		state = new FrameworkState();
		// the state is updated before any module hears of a selection
		bus.addHandler(TimeSelectionEvent.TYPE, state);
		bus.addHandler(ItemSelectionEvent.TYPE, state);
		addEventHandler(MessageEvent.TYPE, new MessageEvent.Handler() {
			@Override
			public void onMessage(MessageEvent event) {
				showMessage(event);
			}
		});
		addEventHandler(SwitchModuleEvent.TYPE, new SwitchModuleEvent.Handler() {
			@Override
			public void onSwitch(SwitchModuleEvent event) {
				// Passing false changes the token without firing the history handler, so show runs
				// only once here. onModuleSwitch is called only when the tag names a module, not
				// for settings or an unknown tag.
				History.newItem(event.getToTag(), false);
				Module module = show(event.getToTag());
				if (module != null) {
					module.onModuleSwitch(event.getFromTag(), event.getParameters());
				}
			}
		});
	}

	private void signIn() {
		execute(new LoginCommand(username.getText(), password.getText()), new ServiceResponse<LoginResponse>() {
			@Override
			public void onResponse(LoginResponse response) {
				// On failure a warning is posted and the form keeps the user name for another try.
				if (!response.isSuccess()) {
					fireEvent(new MessageEvent(MessageType.WARNING, "Wrong user name or password."));
					return;
				}
				password.setText("");
				// Merges into the shared map that privileges and getSession read; signOut clears
				// it before the next user.
				sessions.putAll(response.getSessions());
				content.clear();
				Button signOut = new Button("Sign out", new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						signOut();
					}
				});
				signOut.getElement().setId("signout");
				// Added before any link, so the links inserted at count minus one land in front of
				// it.
				tabs.add(signOut);
				initAppState();
			}
		});
	}

	/** Called by the application once its state is loaded: the modules' tabs appear. */
	protected void appStateInitialized() {
		initialized = true;
		boolean hasSettings = false;
		// TreeSet sorts the tags, and a tag without a session gets no tab. Example: modules {net,
		// alarm} with a session only for net give a single link, net.
		for (String tag : new TreeSet<String>(getAvailableModules())) {
			if (sessions.containsKey(tag)) {
				tabs.insert(link(tag, tag), tabs.getWidgetCount() - 1);
				hasSettings |= provideSettingsPanel(tag) != null;
			}
		}
		if (hasSettings) {
			tabs.insert(link("Settings", SETTINGS), tabs.getWidgetCount() - 1);
		}
		String token = History.getToken();
		// An empty token picks the first link: with sessions for alarm and net, that is alarm. The
		// count test skips this when only the sign-out button exists; show("") then returns null
		// and the content stays cleared.
		if (token.isEmpty() && tabs.getWidgetCount() > 1) {
			token = ((Hyperlink) tabs.getWidget(0)).getTargetHistoryToken();
		}
		// Passing false keeps the history handler from calling show a second time.
		History.newItem(token, false);
		show(token);
	}

	private Hyperlink link(String text, String token) {
		Hyperlink link = new Hyperlink(text, token);
		link.getElement().setId("tab-" + token);
		link.setStyleName("framework-tab");
		return link;
	}

	private Module show(String token) {
		if (!initialized) {
			return null;
		}
		Module module = null;
		Widget widget = null;
		if (token.equals(SETTINGS)) {
			widget = settings();
		} else if ((module = provideModule(token)) != null) {
			widget = module.asWidget();
		}
		if (widget == null) {
			return null;
		}
		// The previous module is deactivated only when another module or the settings view
		// replaces it; showing the same tag again just calls setActive again.
		if (current != null && current != module) {
			current.setInactive();
		}
		for (int i = 0; i < tabs.getWidgetCount(); i++) {
			// Only links take the selected style, so the sign-out Button is skipped;
			// setStyleDependentName adds or removes framework-tab-selected.
			if (tabs.getWidget(i) instanceof Hyperlink) {
				tabs.getWidget(i).setStyleDependentName("selected", ((Hyperlink) tabs.getWidget(i)).getTargetHistoryToken().equals(token));
			}
		}
		content.setWidget(widget);
		current = module;
		if (module != null) {
			module.setActive();
		}
		return module;
	}

	private TabLayoutPanel settings() {
		if (settings == null) {
			settings = new TabLayoutPanel(2, Unit.EM);
			for (String tag : new TreeSet<String>(getAvailableModules())) {
				// Uses the same sorting and session test as the tab links, so each settings tab
				// matches a visible module.
				IsWidget panel = sessions.containsKey(tag) ? provideSettingsPanel(tag) : null;
				if (panel != null) {
					settings.add(panel, tag);
				}
			}
		}
		return settings;
	}

	private void signOut() {
		// The shown module is deactivated while the old bus still carries its handlers, before
		// destroyAppState and the bus swap.
		if (current != null) {
			current.setInactive();
			current = null;
		}
		destroyAppState();
		// Handlers that the old user's modules registered stay on the discarded bus and hear
		// nothing more.
		newEventBus();
		initialized = false;
		sessions.clear();
		settings = null;
		tabs.clear();
		messages.clear();
		// Clears the token without firing the history handler; show would ignore it anyway, since
		// initialized is now false.
		History.newItem("", false);
		content.setWidget(signIn);
	}

	private void showMessage(MessageEvent event) {
		FlowPanel message = new FlowPanel();
		message.setStyleName("framework-message");
		// The dependent style comes from the type in lower case, so WARNING gives
		// framework-message-warning.
		message.addStyleDependentName(String.valueOf(event.getType()).toLowerCase());
		message.add(new Label(event.getType() + ": " + event.getMessage()));
		List<String> details = event.getDetails() != null ? event.getDetails() : new ArrayList<String>();
		for (String detail : details) {
			message.add(new Label(detail));
		}
		// Inserting at 0 puts the newest message on top.
		messages.insert(message, 0);
	}
}
