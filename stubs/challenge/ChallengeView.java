/*
 * Stand-in for the Arkose captcha SDK's challenge view bridge (the SDK is not served by Maven
 * Central): it ties the challenge page to the fragment that shows it, which the vendored
 * challenge/ViewRemover reaches through it.
 */
package challenge;

public class ChallengeView {
    public final ChallengeFragment fragment;

    public ChallengeView(ChallengeFragment fragment) {
        this.fragment = fragment;
    }
}
