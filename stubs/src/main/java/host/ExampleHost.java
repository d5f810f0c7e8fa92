/*
 * Stand-in for the systems-management server (the host) that loads the plug-in. It works on a copy
 * of a data folder (twg.directory.root points at the copy): starts the Equinox framework, the TPC
 * server stand-in and the TPC database stand-in; builds the extension registry from the host's and
 * the plug-in's plugin.xml; registers its services (caching, element and registration, event
 * router, TPC event, encryption, discovery); starts the plug-in's Activator; creates the endpoint
 * factory from plugin.xml; loads resources.txt; registers CTS and then the local system service;
 * then reads console commands. The services are plain stand-ins: the event router keeps and prints
 * the events, the TPC event service keeps the registered access infos, and the encryption service
 * decodes Base64.
 */
package host;

import com.ibm.director.services.endpoint.tpc.Activator;
import com.ibm.director.services.event.tpc.ITPCEventService;
import com.ibm.director.services.storage.common.CredentialUtil;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.lwi.security.interfaces.IEncryptionServices;
import com.ibm.sysmgmt.resource.caching.MemoryResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.manageableendpoint.DefaultManageableEndpointFactory;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.IRegistrationService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ExampleHost implements AutoCloseable {
	public static final String HOST_NAMESPACE = "com.ibm.usmi.kernel";
	public static final String FACTORY_EXTENSION_POINT = HOST_NAMESPACE + ".manageableendpointfactory";
	private static final Object REGISTRY_TOKEN = new Object();
	private static volatile IExtensionRegistry registry;

	public final File root;
	public final MemoryResourceCachingService rcs = new MemoryResourceCachingService();
	public final USMSManageableElementService elements = USMSManageableElementService.getInstance();
	public final List<DefaultEvent> events = Collections.synchronizedList(new ArrayList<DefaultEvent>());
	public final Set<String> tpcListeners = Collections.synchronizedSet(new HashSet<String>());
	public final BundleContext context;
	public final Activator activator = new Activator();
	public final DefaultManageableEndpointFactory factory;
	private final Framework framework;
	public final TPCServerStandIn tpcServer;
	private final PrintStream out;

	public static void main(String[] args) throws Exception {
		try (ExampleHost host = new ExampleHost(new File(args.length > 0 ? args[0] : "stubs/example"),
				ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED, System.out)) {
			host.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
		}
		System.exit(0);
	}

	public ExampleHost(File dataFolder, int startupState, PrintStream out) throws Exception {
		this.out = out;
		root = Files.createTempDirectory("tpc-host").toFile();
		copy(dataFolder.toPath(), root.toPath());
		out.println("data folder copy: " + root);
		System.setProperty("twg.directory.root", root.getPath());
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(root, "osgi").getPath());
		// ServiceLoader looks up an OSGi framework implementation on the class path. If there is
		// none, next() throws NoSuchElementException and the host does not start.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		context = framework.getBundleContext();
		tpcServer = new TPCServerStandIn(new File(root, "tpcserver.properties"), new File(root, "tpcdb"));
		installRegistry(new String(ExampleHost.class.getResourceAsStream("/plugin.xml").readAllBytes(), StandardCharsets.UTF_8));

		elements.clear();
		context.registerService(ResourceCachingService.class.getName(), rcs, null);
		context.registerService(new String[] { IManageableElementService.class.getName(), IRegistrationService.class.getName() }, elements, null);
		context.registerService(IEventRouterService.class.getName(), (IEventRouterService) event -> {
			events.add(event);
			out.println("event: " + event);
		}, null);
		context.registerService(ITPCEventService.class.getName(), new ITPCEventService() {
			public void registerListener(String accessInfo) {
				tpcListeners.add(accessInfo);
			}

			public void unregisterListener(String accessInfo) {
				tpcListeners.remove(accessInfo);
			}
		}, null);
		context.registerService(IEncryptionServices.class.getName(), (IEncryptionServices) encoded -> encoded == null ? null
				: new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8), null);
		context.registerService(IExtendedDiscoveryService.class.getName(), new IExtendedDiscoveryService() {
		}, null);
		activator.start(context);
		// Only the first contribution to the factory extension point is used. If there are none,
		// the array index throws.
		factory = (DefaultManageableEndpointFactory) registry.getConfigurationElementsFor(FACTORY_EXTENSION_POINT)[0]
				.createExecutableExtension("class");
		load(Files.readAllLines(new File(root, "resources.txt").toPath()));
		waitForEndpoints();
		context.registerService(ICTS.class.getName(), new ICTS() {
		}, null);
		context.registerService(ILocalSystemService.class.getName(), (ILocalSystemService) () -> startupState, null);
	}

	/** Builds the extension registry from the host's plugin.xml and the given plug-in plugin.xml, and makes it the default. */
	public static IExtensionRegistry installRegistry(String pluginXml) throws Exception {
		IExtensionRegistry created = RegistryFactory.createRegistry(null, REGISTRY_TOKEN, null);
		try (InputStream host = ExampleHost.class.getResourceAsStream("/host/plugin.xml")) {
			created.addContribution(host, ContributorFactorySimple.createContributor(HOST_NAMESPACE), false, HOST_NAMESPACE, null, REGISTRY_TOKEN);
		}
		created.addContribution(new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, Activator.PLUGIN_ID, null, REGISTRY_TOKEN);
		// RegistryFactory takes a default provider only once and throws CoreException on a second
		// one, so the provider is set on the first call only. The lambda reads the static field,
		// so each later call swaps in its new registry.
		synchronized (ExampleHost.class) {
			if (registry == null)
				RegistryFactory.setDefaultRegistryProvider(() -> registry);
			registry = created;
		}
		return created;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
	}

	/**
	 * Resource file lines: resource <Type> <id> <Name=value>... (OID values Long, others String),
	 * relation <source-id> <relationship> <target-id>, device <accessInfo> <user> <password>,
	 * credential <accessInfo> <uid> <keyfile> <passphrase>. Resources and relations go to the caching
	 * service in one update.
	 */
	public void load(List<String> lines) throws Exception {
		ResourceCollection collection = new ResourceCollection();
		Map<String, ResourceInstance> added = new HashMap<String, ResourceInstance>();
		for (String line : lines) {
			// A blank line splits to the single word "" and is skipped, like any line whose first
			// word is unknown. A known line with too few words throws
			// ArrayIndexOutOfBoundsException.
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("resource")) {
				ResourceInstance resource = new ResourceInstance(null, w[2], w[1]);
				setProperties(resource, w, 3);
				added.put(w[2], resource);
				collection.addResourceInstance(w[1], resource);
			} else if (w[0].equals("relation")) {
				RelationshipInstance relation = new RelationshipInstance(null, w[2]);
				relation.setSourceReference(find(w[1], added));
				relation.setTargetReference(find(w[3], added));
				collection.addRelationshipInstance(w[2], relation);
			} else if (w[0].equals("device")) {
				DeviceMappingService.getInstance().setCredential(w[1], w[2], w[3]);
			} else if (w[0].equals("credential")) {
				CredentialUtil.saveCredential(w[1], w[2], w[3], w[4]);
			}
		}
		rcs.updateResourceCollection(collection);
	}

	private static void setProperties(ResourceInstance resource, String[] words, int from) throws Exception {
		for (String pair : Arrays.copyOfRange(words, from, words.length)) {
			// A pair such as OID=42 gives the name OID and the Long 42. A pair without '=' makes
			// indexOf return -1, and substring then throws.
			String name = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			resource.setProperty(new Property(name, name.equals("OID") ? (Object) Long.valueOf(value) : value, 1));
		}
	}

	/** The resource with this ID, from those being loaded or from the caching service. */
	public ResourceInstance find(String id, Map<String, ResourceInstance> loading) throws Exception {
		if (loading.containsKey(id))
			return loading.get(id);
		for (ResourceInstance resource : rcs.getResources(new ResourceListCriteria()))
			if (resource.getResourceId().equals(id))
				return resource;
		throw new IllegalArgumentException("No resource " + id);
	}

	/** Waits until each StorageEnsemble farm has the OID of its registered endpoint, 10 s at most. */
	private void waitForEndpoints() throws Exception {
		ResourceListCriteria farms = new ResourceListCriteria("Farm", null, "FarmType='StorageEnsemble'");
		// After 100 sleeps of 100 ms the loop stops without an error, so startup goes on even if
		// some farm never gets an OID.
		for (int i = 0; i < 100 && Arrays.stream(rcs.getResources(farms)).anyMatch(f -> f.getProperty("OID") == null); i++)
			Thread.sleep(100);
	}

	public IManageableEndpoint endpoint(String guid) {
		for (IManageableElement element : elements.getByGUID(guid))
			if (element instanceof IManageableEndpoint)
				return (IManageableEndpoint) element;
		throw new IllegalArgumentException("No endpoint for " + guid);
	}

	public void console(BufferedReader in) throws Exception {
		// Reading stops at end of input or at a quit line. A failing command only prints its
		// exception, and the loop goes on.
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			try {
				if (!line.trim().isEmpty())
					command(line.trim().split("\\s+"), line);
			} catch (Exception e) {
				out.println("error: " + e);
			}
		}
	}

	private void command(String[] w, String line) throws Exception {
		switch (w[0]) {
		case "access":
			out.println(endpoint(w[1]).requestAccess(w[2], w[3]));
			break;
		case "query":
			// The endpoint's GUID is passed again as the query's guid, with no status listener.
			out.println(endpoint(w[1]).query(Integer.parseInt(w[2]), w[1], null));
			break;
		case "revoke":
			out.println(endpoint(w[1]).revokeAccess());
			break;
		case "delete":
			endpoint(w[1]).delete();
			out.println("deleted " + w[1]);
			break;
		case "change":
			ResourceInstance change = find(w[1], Collections.emptyMap()).copy();
			setProperties(change, w, 2);
			rcs.changeResource(change);
			break;
		case "remove":
			rcs.removeResource(find(w[1], Collections.emptyMap()));
			break;
		case "element":
			IManageableElement element = factory.getElement(Long.parseLong(w[1]));
			out.println(element == null ? "none" : element.getGUID());
			break;
		case "show":
			for (ResourceInstance resource : rcs.getResources(new ResourceListCriteria()))
				if (w.length < 2)
					out.println(resource);
				else if (resource.getResourceId().equals(w[1])) {
					out.println(resource);
					rcs.getRelationships(resource).forEach(link -> out.println("  " + link));
				}
			break;
		case "endpoints":
			for (IManageableElement registered : elements.getElements())
				if (registered instanceof IManageableEndpoint) {
					IManageableEndpoint e = (IManageableEndpoint) registered;
					out.println(e.getGUID() + " OID " + e.getObjectID() + " IPAddress " + Arrays.toString(e.getIPAddress())
							+ " IPHost " + Arrays.toString(e.getIPHost()) + " " + e.getProperty("IPv4Address", Locale.getDefault()));
				}
			break;
		case "events":
			synchronized (events) {
				events.forEach(out::println);
			}
			break;
		case "resource":
		case "relation":
		case "device":
		case "credential":
			load(List.of(line));
			break;
		default:
			out.println("commands: access <id> <user> <password>, query <id> <level>, revoke <id>, delete <id>, "
					+ "change <id> <Name=value>..., remove <id>, element <oid>, show [<id>], endpoints, events, quit, "
					+ "and resource file lines");
		}
	}

	public void close() throws Exception {
		activator.stop(context);
		framework.stop();
		framework.waitForStop(5000);
		tpcServer.close();
	}
}
