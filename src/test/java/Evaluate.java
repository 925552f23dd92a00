/** a class Evaluate on the class path, for the listener's /test */
public class Evaluate
{
}
