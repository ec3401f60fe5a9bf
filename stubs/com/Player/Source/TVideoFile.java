// Stand-in for the vendor SDK's com.Player.Source.TVideoFile: a recorded file on a device (the app uses only the type).
package com.Player.Source;

public class TVideoFile {
}
