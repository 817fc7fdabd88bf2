package com.mivenex.Cmd;

import android.os.Handler;
import android.os.Looper;

import com.mivenex.Controller.ConfigController;
import com.mivenex.Controller.ControllerHelper;
import com.mivenex.Utils.Server;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsField;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.export.UtilsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A step that queries the car server: one JSON line {"sys_head":{"code","tid"},"body":{..}} out
 * over TCP, one line of the same shape back.
 */
public class Command implements IAction {

    @Override
    public int execute(TreeNode action, TreeNode data, int slot, int vid) {
        sendTcp(action.get("code"), action, data, 0, slot);
        return 0;
    }

    /**
     * The body is the data under the action's "data" path, all of data when it has none. With
     * waiting 1 the waiting dialog shows until the answer. The answer's body is shown in the views
     * of the command's vid, the controller owning that vid is notified, and the slot gets the
     * answer's sys_head.ret (-1 when the server can't be reached).
     */
    public static void sendTcp(String code, final TreeNode action, TreeNode data, final int waiting, final int slot) {
        TreeNode req = new TreeNode();
        req.set("sys_head.code", code);
        req.set("sys_head.tid", UtilsField.tid());
        String path = action.get("data");
        req.node("body").copy(path.isEmpty() ? data : data.node(path));
        final String line = req.toJson() + "\n";
        final int vid = CmdHelper.vid(slot);
        final String host = Server.host;
        final int port = Server.port;
        if (waiting == 1)
            UtilsDialog.showWaiting();
        new Thread() {
            public void run() {
                TreeNode rsp = null;
                try (Socket socket = new Socket(host, port)) {
                    socket.setSoTimeout(10000);
                    OutputStream out = socket.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    if (answer != null)
                        rsp = TreeNode.parse(answer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final TreeNode result = rsp;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (waiting == 1)
                            UtilsDialog.hideWaiting();
                        if (result == null) {
                            CmdHelper.sendMessage(slot, -1, null);
                            return;
                        }
                        ViewHelper.updateField(vid, result.node("body"));
                        ConfigController owner = ControllerHelper.owner(vid);
                        if (owner != null)
                            owner.onNotify(action, result);
                        CmdHelper.sendMessage(slot, result.getInt("sys_head.ret"), result);
                    }
                });
            }
        }.start();
    }

    @Override
    public void finish(TreeNode action, TreeNode data) {
    }

    @Override
    public String type() {
        return "query";
    }
}
