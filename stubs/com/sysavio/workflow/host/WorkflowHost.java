/*
 * Stand-in for the workflow server, which cannot be had: it does the server's part for one WPCL
 * request, read from the file named as argument or from standard input, and prints the reply.
 */
package com.sysavio.workflow.host;

import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.device.studio.action.VariableFunctionsAdaptor;
import com.sysavio.workflow.message.Message;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.BasicConfigurator;

public class WorkflowHost {
    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        byte[] wpcl = args.length > 0 ? Files.readAllBytes(Paths.get(args[0])) : System.in.readAllBytes();
        Message message = new Message(new String(wpcl, StandardCharsets.UTF_8));
        IAdaptorRequest request = () -> message;

        VariableFunctionsAdaptor adaptor = new VariableFunctionsAdaptor();
        adaptor.init(null);
        if (!adaptor.canDeliver(request)) {
            System.err.println("The adaptor cannot deliver this request.");
            System.exit(1);
        }
        System.out.println(adaptor.transmit(request).getMessage().getPayload().getContent());
        adaptor.destroy();
    }
}
