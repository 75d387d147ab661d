/*
 * Starts the pool named in the config file at servlet init and shuts it down at destroy; each GET
 * calls a service and prints its fields as text, with failures other than a failed service sent as
 * HTTP 500.
 */
package example;

import bea.jolt.pool.ApplicationException;
import bea.jolt.pool.PoolManagerConfig;
import bea.jolt.pool.ServiceException;
import bea.jolt.pool.SessionPoolException;
import bea.jolt.pool.servlet.ServletPoolManagerConfig;
import bea.jolt.pool.servlet.ServletResult;
import bea.jolt.pool.servlet.ServletSessionPool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/*
 * The library's example: a servlet that calls the service named by its path with the request's
 * parameters. main runs it in Jetty: ExampleServlet PORT PROPERTIES-FILE
 */
public class ExampleServlet extends HttpServlet {
	private String e_pool;

	public void init() throws ServletException {
		// The config init parameter names the properties file; its pool name is kept for doGet and
		// destroy.
		Properties props = PoolManagerConfig.load(getInitParameter("config"));
		e_pool = props.getProperty(PoolManagerConfig.POOLNAME);
		try {
			log(ServletPoolManagerConfig.startup(props));
		} catch (Exception e) {
			// Wrapping makes the container fail the servlet's init.
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ServletSessionPool pool = (ServletSessionPool) ServletPoolManagerConfig.getSessionPoolManager()
				.getSessionPool(e_pool);
		resp.setContentType("text/plain");
		PrintWriter out = resp.getWriter();
		try {
			// The path after the servlet minus its leading slash names the service, e.g. /TOUPPER
			// calls TOUPPER.
			write(out, pool.call(req.getPathInfo().substring(1), req));
		} catch (ApplicationException e) {
			out.println("Service failed");
			// A failed service still has output fields, printed after the notice.
			write(out, (ServletResult) e.getResult());
		} catch (ServiceException | SessionPoolException e) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	private static void write(PrintWriter out, ServletResult res) {
		// One line per occurrence, e.g. STRING[1]=b.
		for (Object name : res.keySet())
			for (int i = 0; i < ((Vector) res.get(name)).size(); i++)
				out.println(name + "[" + i + "]=" + res.getStringValue((String) name, i, null));
	}

	public void destroy() {
		log(PoolManagerConfig.shutdown(e_pool));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.parseInt(args[0]));
		ServletContextHandler context = new ServletContextHandler();
		// args[1] becomes the config parameter and every path reaches the servlet.
		context.addServlet(ExampleServlet.class, "/*").setInitParameter("config", args[1]);
		server.setHandler(context);
		server.start();
		server.join();
	}
}
