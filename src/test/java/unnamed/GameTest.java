package unnamed;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Each test starts with empty record stores and ends the game thread it started. */
abstract class GameTest {

    /**
     * Deleting every store keeps one test's stored volume or game from reaching the next.
     */
    @BeforeEach
    void emptyStores() throws Exception {
        Harness.deleteStores();
    }

    @AfterEach
    void endGame() throws Exception {
        Harness.stop();
    }
}
