package rs.zendenix.icmynet.web.server;

import java.lang.reflect.Modifier;
import java.util.Set;

import org.reflections.Reflections;

import rs.zendenix.icmynet.view.framework.server.rpc.AbstractSecureService;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class WebSecureService extends AbstractSecureService {

	private static final long serialVersionUID = 1L;

	@Override
	public void initialize() {
		// automatically load all commands
		Reflections reflections = new Reflections("rs.zendenix.icmynet");
		Set<Class<? extends CommandHandler>> subTypes = reflections.getSubTypesOf(CommandHandler.class);
		
		// The scan also covers the media subpackage, whose handlers this service serves too.
		for(Class<? extends CommandHandler> c :subTypes) {
			// abstract bases such as EmCommandHandler are not handlers themselves
			if(Modifier.isAbstract(c.getModifiers())) {
				continue;
			}
			try {
				// Each handler needs a public no-argument constructor; one that fails is only
				// printed and the rest are still registered.
				registerHandler((CommandHandler)Class.forName(c.getName()).newInstance());
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
